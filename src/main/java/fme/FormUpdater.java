/*
 * Copies the jar this class was loaded from, which must be a file named NAME_run.jar, over
 * NAME.jar in the same folder, replacing it.
 */
package fme;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * Actualizacao: a nova versao corre como NOME_run.jar com -update e copia-se para NOME.jar.
 */
public class FormUpdater {

    public void replaceJar() throws Exception {
        File run = new File(URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8"));
        String nome = run.getName();
        if (!run.isFile() || !nome.endsWith("_run.jar")) {
            throw new IOException("O formulário não está a correr de um ficheiro _run.jar: " + run);
        }
        // For example, app_run.jar loses its eight-character suffix and is copied to app.jar.
        FileUtil.copy(run, new File(run.getParentFile(), nome.substring(0, nome.length() - "_run.jar".length()) + ".jar"));
    }
}
