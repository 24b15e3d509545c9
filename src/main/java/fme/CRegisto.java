package fme;

import java.util.HashMap;

/**
 * Registo de dados: os campos de uma ou mais paginas, pelo seu nome.
 */
public class CRegisto {

    HashMap<String, CCampo> campos = new HashMap<String, CCampo>();

    // cria o campo (substitui o de mesmo nome) e devolve-o para ser mostrado
    CCampo add(String nome, String valor) {
        CCampo c = new CCampo();
        c.setStringValue(valor);
        campos.put(nome, c);
        return c;
    }

    public CCampo getByName(String nome) {
        return campos.get(nome);
    }

    // esvazia todos os campos
    public void clear() {
        for (CCampo c : campos.values()) {
            c.setStringValue("");
        }
    }
}
