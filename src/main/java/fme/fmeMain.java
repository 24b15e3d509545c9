/*
 * Starts the application form and holds the state shared across it. `main` reads command-line
 * flags, and the constructor then optionally removes leftover run files, replaces the jar, builds
 * the frame and global data, and calls a remote form-download endpoint. It then centres and shows
 * the window and creates a per-run temporary folder. The temp-file helpers resolve names under
 * `TempFolder`, so they depend on `create_TempFolder` having succeeded. `validaCand` turns a
 * remote text reply into a yes/no answer before submission, and `nova_entrada` generates unique
 * entry names for grouped applications.
 */
package fme;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class fmeMain {

    static String[] Config = null;
    static fmeFrame frame = null;
    static Vector totais = null;
    static String entrada = null;
    static int n_grupo = -1;                                    // index para grupo de candidaturas, -1 para candidatura isolada

    static final String xmlenc = "ISO-8859-1";                  // encoding do xml a criar/processar
    static final String xmltag = "<?xml version='1.0' encoding='" + xmlenc + "'?>\n"; // tag xml de encoding

    static final String prefix = "candidatura_";                // prefixo dos conteudos de cada candidatura
    static final String sufix = ".xml";                         // sufixo dos conteudos de cada candidatura

    static final String lista = "lista_de_candidaturas";        // XML das entradas deste grupo de candidaturas
    /**
     * Besides naming the isolated entry, its suffix length (7 characters) sets the digit width of
     * the generated names in `nova_entrada`.
     */
    static final String unica = prefix + "isolada";             // nome de candidatura isolada

    static File TempFolder = null;                              // localizacao da pasta temporaria deste run

    static File LastFile = null;                                // ultimo ficheiro de candidatura usado
    static File GeoDir = FileSystemView.getFileSystemView().getHomeDirectory();

    static String agrupamento = null;
    static String componente = null;

    static final String vs = "11.19 de 2014-05-30";
    static final boolean testes = false;                                 // true para modo teste activo


    /**
     * Creates a new instance of fmeMain
     */
    public fmeMain(boolean update, boolean clean, boolean showmsg) {



        // Cleanup targets the working directory and the running jar's folder; any failure,
        // including a missing `./data` where `list()` yields null, ends in the catch below and
        // startup continues.
        if (clean) {
            try {
                // The jar location is URL-decoded first so encoded characters such as %20 match
                // the real path; for example, /app/form.jar becomes /app/form_run.jar.
                File run = new File(URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8").replace(".jar", "_run.jar"));
                if (run.exists()) {
                    run.delete(); 
                }  
                File form = new File("form.zip");
                if (form.exists()) {
                    form.delete();
                }      
                File data = new File("./data");
                String[] files = data.list();
                // Only direct entries are removed, and `File.delete` cannot remove a non-empty
                // subfolder, in which case the final `data.delete()` also fails silently.
                for (int i = 0; i != files.length; i++) {
                    new File("./data/"+files[i]).delete();
                }
                data.delete(); 
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        if(update){
        System.out.println("Updating...");
            try {
                // A failed update only shows a dialog, and the program goes on starting with the
                // jar already running.
                new FormUpdater().replaceJar();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "Não foi possível actualizar o formulário para a versão " + vs + ". Por favor dirija-se ao site www.proder.pt e descarregue a nova versão do formulário."); 
                ex.printStackTrace();
            }
        }
        
        // `Config[0]` is reused on its own later when `CBData.reconfig` asks for a
        // reconfiguration.
        Config = new String[]{"cfg-param3.xml", "fme-jovemxp.xml"};

        // constroi TUDO!
        frame = new fmeFrame(Config);
        // inicializacao de parametros globais
        new CTabelas();
        new CBData();

        if (showmsg) {

            JOptionPane.showMessageDialog(null, "O formulário foi actualizado para a versão " + vs, "Sucesso", JOptionPane.INFORMATION_MESSAGE);

            try {
                
                // The base address comes from the `balcao.url` system property or the default, and
                // spaces in `vs` become %20 so the version fits in one URL path segment.
                System.out.println("Calling " + System.getProperty("balcao.url", "https://balcao.proder.pt") + "//validacoes/formDownloadIncrement/" + CBData.aviso + "/" + vs.replace(" ", "%20"));
                URL url = new URL(System.getProperty("balcao.url", "https://balcao.proder.pt") + "//validacoes/formDownloadIncrement/" + CBData.aviso + "/" + vs.replace(" ", "%20"));
                BufferedInputStream in = new BufferedInputStream(url.openStream());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] data = new byte[512];


                int readed;

                // The reply is read in 512-byte chunks until -1, and the finally block closes the
                // stream even if a read throws.
                try {
                    readed = in.read(data, 0, data.length);
                    while (readed != -1) {
                        baos.write(data, 0, readed);
                        readed = in.read(data, 0, data.length);
                    }
                } finally {
                    in.close();
                }

                // Bytes are decoded with the platform default charset; the reply is only logged
                // here.
                StringBuffer response = new StringBuffer(new String(baos.toByteArray()));

                baos.close();
                
                System.out.println("Response: " + response);
            } 
            
            
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The values are copied before `CBData.clear()` runs, and the copies are what remain in
        // these static fields.
        agrupamento = CBData.agrupamento;
        componente = CBData.componente;


        CBData.clear();

        if (CBData.reconfig) {
            // reconfigura apenas com o ficheiro de configuracao
            frame.reconfig(new String[]{Config[0]});
        }
        // The configuration is mounted only when no `agrupamento` is set after the clear.
        if (CBData.agrupamento == null) {
            // sem agrupamento definido, monta a configuracao
            CBData.Params.mount_config();
        }

        frame.select_page(0);
        frame.validate();

        // Centra a janela no monitor
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        frame.setSize(frameSize);
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // Mostrar o frame
        frame.setVisible(true);

        // This runs last, so `tempFile` and the helpers built on it cannot be used before the
        // constructor finishes.
        create_TempFolder();
        
    }

    
    /**
     * Asks the remote service whether the promoter's NIF may submit, and returns true only when
     * the reply is neither "0" nor contains "ano"; any exception leads to false.
     */
    public static boolean validaCand() {
        try {
            
            
            // The client's current time, in the form yyyy.MM.dd-HH:mm:ss, is sent so the server
            // can check the application year against it.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
            String dataCurr = formatter.format(new Date());
            
            URL url = new URL(System.getProperty("balcao.url", "https://balcao.proder.pt") + "/validacoes/validaSubmissaoCandidatura113/" + CBData.Promotor.getByName("nif").v + "/" + CBData.medida113 + "/"+dataCurr);
            System.out.println("Calling " + url);
            BufferedInputStream in = new BufferedInputStream(url.openStream());

            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] data = new byte[512];

            int readed;

            try {
                readed = in.read(data, 0, data.length);
                while (readed != -1) {
                    baos.write(data, 0, readed);
                    readed = in.read(data, 0, data.length);
                }
            } finally {
                in.close();
            }

            StringBuffer response = new StringBuffer(new String(baos.toByteArray()));

            baos.close();

            System.out.println("Response: " + response);

             // A reply of exactly "0", case ignored, means another active application exists for
             // this NIF.
             if (response.toString().equalsIgnoreCase("0")) {
                JOptionPane.showMessageDialog(null, "<html>Já existe uma candidatura ativa no PRODER para o NIF deste promotor.<br>Para que esta candidatura possa ser submetida deverá desistir da existente no PRODER.</html>", "Submissão de mais do que uma candidatura", JOptionPane.WARNING_MESSAGE);
                
                return false;
            } else if (response.toString().contains("ano")) {
                JOptionPane.showMessageDialog(null, "<html>Ano de Candidatura incorrecto na página 2, verifique as definições da data do seu sistema.</html>", "Ano de Candidatura incorrecto", JOptionPane.WARNING_MESSAGE);
                String ano = response.toString().split(":")[1];
                if (!CBData.DadosGerais.getByName("ano_cand").v.equalsIgnoreCase(ano)){
                    CBData.DadosGerais.getByName("ano_cand").setStringValue(ano);
                }
                return false;
            } else {
                return true;
            }

        } catch (Exception ex) {
            
            // The exception message is matched against these substrings to choose a dialog; while
            // `CBData.reading_xml` is set no dialog is shown, only the stack trace.
            String routeconnect = "No route to host: connect";
            String linkconnect = "http://172.16.1.116/balcao/";
            String link2connect = "balcao.proder.pt";
            
            if(!CBData.reading_xml){
            
            
            
            if(ex.getMessage().toLowerCase().contains(routeconnect.toLowerCase())){
                JOptionPane.showMessageDialog(null,"<html><center>Não foi possível enviar a candidatura.</center> Por favor, verifique a sua ligação de Internet.</html>");
            }

            if(ex.getMessage().toLowerCase().contains(linkconnect.toLowerCase())){
                JOptionPane.showMessageDialog(null,"<html>Não foi possível contactar o servidor para submissão da sua candidatura. <br> Volte a tentar, se o problema persistir contacte o suporte do PRODER.</html>");
            }

            if(ex.getMessage().toLowerCase().contains(link2connect.toLowerCase())){
                JOptionPane.showMessageDialog(null,"<html>Não foi possível contactar o servidor para submissão da sua candidatura. <br> Volte a tentar, se o problema persistir contacte o suporte do PRODER.</html>");
            }
            
            // The generic dialog appears only when none of the three substrings matched, so each
            // failure shows one dialog at most.
            if (!(ex.getMessage().toLowerCase().contains(routeconnect.toLowerCase()) || ex.getMessage().toLowerCase().contains(linkconnect.toLowerCase()) || ex.getMessage().toLowerCase().contains(link2connect.toLowerCase()))) {
                JOptionPane.showMessageDialog(null,"Erro na ligação: "+ex.getMessage());
                        
            }
            }
            
            ex.printStackTrace();
        }

        // Reached only after an exception.
        return false;
    }
    
    
    
    /**
     * `args[0]` serves both "-cleanup" and "-update", so the two cannot be combined; for example,
     * "-update -showmsg" gives update and message but no cleanup.
     */
    public static void main(String[] args) {
        boolean cleanup = false;

        if (args.length > 0) {
            if (args[0].equals("-cleanup")) {
                cleanup = true;
            }
        }
        
        boolean showmsg = false;

        if (args.length > 1) {
            if (args[1].equals("-showmsg")) {
                showmsg = true;
            }
        }

        
        if (args.length > 0){
            if (args[0].equals("-update")) {
                new fmeMain(true, cleanup, showmsg);
            }else {           
            new fmeMain(false, cleanup, showmsg);
            }
        }else {           
            new fmeMain(false, cleanup, showmsg);
        }
       
       
    }

    public static void configure(String cfgfilename) {
        frame.mount_new_config(cfgfilename);
    }

    /**
     * Returns `unica` for an isolated application. Otherwise `z` is 10^7, and `t` starts at the
     * current milliseconds mod `z`. Each step adds 987654321 mod `z`, which is 7654321 mod `z`.
     * Values below 10^6 are rejected so the number always has 7 digits, and names already present
     * in the group's "entrada" are also rejected. For example, t=1234567 becomes 8888888, giving
     * "candidatura_8888888".
     */
    public static String nova_entrada() {
        if (!CBData.Grupo.started) {
            return unica;
        }
        long t, z; // time, width
        z = (long) Math.pow(10, unica.length() - prefix.length()); // width
        t = new Date().getTime() % z; // time
        String v;   // value
        do {
            t = (t + 987654321) % z; // pseudo-random time from [0..z)
            v = prefix + t;
        } while (t < z / 10 || CBData.Grupo.exists("entrada", v));
        return v;
    }

    /**
     * A file that does not exist is skipped, and deletion errors are only printed.
     */
    public static void delete(File file) {
        try {
            if (file.exists()) {
                FileUtil.delete(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copy(File from, File to) {
        try {
            if (from.exists()) {
                FileUtil.copy(from, to);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `TempFolder` must be non-null here; the result is a path only, and nothing is created on
     * disk.
     */
    public static File tempFile(String path) {
        return new File(TempFolder.getAbsolutePath() + File.separator + path);
    }

    public static void delete(String path) {
        delete(tempFile(path));
    }

    public static void copy(String source, String target) {
        copy(tempFile(source), tempFile(target));
    }

    /**
     * The field is cleared even if deletion fails, so a failed delete leaves the old folder on
     * disk but forgotten.
     */
    public static void delete_TempFolder() {
        if (TempFolder != null) {
            delete(TempFolder);
        }
        TempFolder = null;
    }

    public static void create_TempFolder() {
        // nome de ficheiro temporario
        try {
            delete_TempFolder();
            // `createTempFile` reserves a unique name; the file is deleted and recreated as a
            // directory with that name. If either step fails, `TempFolder` stays null because
            // `delete_TempFolder` has just cleared it.
            File tf = File.createTempFile("fme", "");
            if (!tf.delete()) {
                throw new IOException();
            }
            if (!tf.mkdir()) {
                throw new IOException();
            }
            TempFolder = tf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even if folder creation failed: `entrada` is null once a group is started, and
        // `unica` otherwise.
        entrada = CBData.Grupo.started ? null : unica;
    }
}
