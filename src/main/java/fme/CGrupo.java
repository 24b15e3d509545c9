package fme;

import java.util.HashMap;
import java.util.Vector;

/**
 * Grupo de candidaturas: cada entrada e um conjunto de valores com nome (por exemplo "entrada").
 */
public class CGrupo {

    public boolean started = false;
    public Vector<HashMap<String, String>> entradas = new Vector<HashMap<String, String>>();

    // true se alguma entrada tem o valor com esse nome
    public boolean exists(String nome, String valor) {
        for (HashMap<String, String> e : entradas) {
            if (valor.equals(e.get(nome))) {
                return true;
            }
        }
        return false;
    }
}
