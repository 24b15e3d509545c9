package fme;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Campo de um registo: v tem sempre o texto mostrado, escrito pelo utilizador ou pelo codigo.
 */
public class CCampo extends JTextField {

    public String v = "";

    public CCampo() {
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                v = getText();
            }

            public void removeUpdate(DocumentEvent e) {
                v = getText();
            }

            public void changedUpdate(DocumentEvent e) {
                v = getText();
            }
        });
    }

    public void setStringValue(String s) {
        setText(s);
    }
}
