package fme;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    // apaga um ficheiro, ou uma pasta com tudo o que contem
    public static void delete(File file) throws IOException {
        File[] filhos = file.listFiles();
        if (filhos != null) {
            for (int i = 0; i < filhos.length; i++) {
                delete(filhos[i]);
            }
        }
        if (!file.delete()) {
            throw new IOException("Não foi possível apagar " + file);
        }
    }

    // copia um ficheiro por cima do destino
    public static void copy(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
