package fme;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Janela do formulario: um separador por pagina dos ficheiros de configuracao.
 */
public class fmeFrame extends JFrame {

    JTabbedPane paginas = new JTabbedPane();

    public fmeFrame(String[] cfg) {
        super("Formulário de Candidatura - versão " + fmeMain.vs);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().add(paginas, BorderLayout.CENTER);
        setSize(800, 600);
        for (int i = 0; i < cfg.length; i++) {
            mount_new_config(cfg[i]);
        }
    }

    // remove todas as paginas e monta apenas os ficheiros indicados
    public void reconfig(String[] cfg) {
        paginas.removeAll();
        for (int i = 0; i < cfg.length; i++) {
            mount_new_config(cfg[i]);
        }
    }

    // le um ficheiro de configuracao (o da pasta de trabalho, se existir, senao o do jar) e junta as suas paginas
    public void mount_new_config(String cfgfilename) {
        try {
            File local = new File(cfgfilename);
            InputStream in = local.exists() ? new FileInputStream(local) : getClass().getResourceAsStream("/" + cfgfilename);
            try {
                NodeList pags = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("pagina");
                for (int i = 0; i < pags.getLength(); i++) {
                    Element pag = (Element) pags.item(i);
                    // o nome da pagina e o do registo de CBData a que pertencem os seus campos
                    CRegisto reg = (CRegisto) CBData.class.getField(pag.getAttribute("nome")).get(null);
                    JPanel grelha = new JPanel(new GridLayout(0, 2, 5, 5));
                    NodeList campos = pag.getElementsByTagName("campo");
                    for (int j = 0; j < campos.getLength(); j++) {
                        Element c = (Element) campos.item(j);
                        grelha.add(new JLabel(c.getAttribute("rotulo")));
                        grelha.add(reg.add(c.getAttribute("nome"), c.getAttribute("valor")));
                    }
                    JPanel painel = new JPanel(new BorderLayout());
                    painel.add(grelha, BorderLayout.NORTH);
                    paginas.addTab(pag.getAttribute("titulo"), painel);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void select_page(int n) {
        paginas.setSelectedIndex(n);
    }
}
