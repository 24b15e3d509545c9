/*
 * Runs the form's start-up and helpers end to end by building fmeMain with its update, clean and
 * showmsg flags, then checking the frame, the static data in CBData, the temp folder and the
 * submission calls. A polling thread closes the dialogs raised during a run and collects their
 * messages. A local HTTP server, whose address goes in the balcao.url property, supplies the
 * submission answers. Tests share static state and the working folder.
 */
package fme;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class fmeMainTest {

    // fecha por codigo os dialogos que aparecem enquanto corre, e devolve as suas mensagens
    static Vector<String> dialogos(Runnable r) throws Exception {
        // The watcher thread adds to this and the caller reads it only after join; Vector
        // synchronizes each add.
        final Vector<String> msgs = new Vector<String>();
        final boolean[] fim = {false};
        Thread t = new Thread() {
            public void run() {
                while (!fim[0]) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            // Dialogs are expected to be JOptionPane ones whose option pane is the
                            // first child of the content pane; any other showing JDialog would
                            // fail this cast.
                            final JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                            msgs.add(String.valueOf(p.getMessage()));
                            try {
                                // Setting the value on the event thread closes the dialog, so the
                                // blocked show call returns and the tested code goes on.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        p.setValue(JOptionPane.OK_OPTION);
                                    }
                                });
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.start();
        try {
            r.run();
        } finally {
            // Stopping and joining in finally puts every dialog seen while r ran into msgs before
            // they are returned, even if r throws.
            fim[0] = true;
            t.join();
        }
        return msgs;
    }

    static Runnable inicio(final boolean update, final boolean clean, final boolean showmsg) {
        return new Runnable() {
            public void run() {
                new fmeMain(update, clean, showmsg);
            }
        };
    }

    static void escreve(String nome, String texto) throws Exception {
        // Prefixing fmeMain.xmltag and encoding with fmeMain.xmlenc gives the file the declaration
        // and charset the form uses for its XML.
        Files.write(new File(nome).toPath(), (fmeMain.xmltag + texto).getBytes(fmeMain.xmlenc));
    }

    // servidor de submissao local: responde o texto dado e guarda o ultimo pedido
    static HttpServer servidor(final String resposta, final String[] pedido) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                pedido[0] = ex.getRequestURI().toString();
                // The length is a character count, which equals the byte count only for
                // single-byte text such as the short answers used here.
                ex.sendResponseHeaders(200, resposta.length());
                OutputStream out = ex.getResponseBody();
                out.write(resposta.getBytes());
                out.close();
            }
        });
        s.start();
        System.setProperty("balcao.url", "http://localhost:" + s.getAddress().getPort());
        return s;
    }

    @Test
    public void arranqueMostraParametrosCentradoELigaNif() throws Exception {
        // A plain start must show the frame with three tabs and the Parameters tab selected,
        // centred on screen: a 1920-wide screen and an 800-wide frame give x = 560.
        new fmeMain(false, false, false);
        fmeFrame f = fmeMain.frame;
        assertTrue(f.isShowing());
        assertEquals("Parâmetros", f.paginas.getTitleAt(f.paginas.getSelectedIndex()));
        assertEquals(3, f.paginas.getTabCount());
        Dimension ecra = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals((ecra.width - f.getWidth()) / 2, f.getX());
        assertEquals((ecra.height - f.getHeight()) / 2, f.getY());
        // escrever o NIF na pagina do promotor
        JTextField nif = (JTextField) ((Container) ((Container) f.paginas.getComponentAt(1)).getComponent(0)).getComponent(1);
        // Typing through replaceSelection fires the document listener, so the field's v follows
        // without an explicit set.
        nif.replaceSelection("123456789");
        assertEquals("123456789", CBData.Promotor.getByName("nif").v);
    }

    @Test
    public void configureJuntaPaginas() throws Exception {
        new fmeMain(false, false, false);
        escreve("other.xml", "<f><pagina nome=\"DadosGerais\" titulo=\"Outra\"><campo nome=\"x\" rotulo=\"X\" valor=\"7\"/></pagina></f>");
        try {
            fmeMain.configure("other.xml");
        } finally {
            new File("other.xml").delete();
        }
        // Configured pages are appended after the three existing tabs, so the new page is at index
        // 3 and its field x is registered in CBData.DadosGerais with value 7.
        assertEquals(4, fmeMain.frame.paginas.getTabCount());
        assertEquals("Outra", fmeMain.frame.paginas.getTitleAt(3));
        assertEquals("7", CBData.DadosGerais.getByName("x").v);
    }

    @Test
    public void configuracaoLocalReconfigura() throws Exception {
        // A cfg-param3.xml in the working folder is read instead of the one in the jar; with
        // reconfig true, the frame ends with only this file's page and aviso becomes 99.
        escreve("cfg-param3.xml", "<c><pagina nome=\"Params\" titulo=\"P\"><campo nome=\"aviso\" valor=\"99\"/>"
                + "<campo nome=\"medida113\"/><campo nome=\"agrupamento\"/><campo nome=\"componente\"/>"
                + "<campo nome=\"reconfig\" valor=\"true\"/></pagina></c>");
        try {
            new fmeMain(false, false, false);
        } finally {
            new File("cfg-param3.xml").delete();
        }
        assertEquals(1, fmeMain.frame.paginas.getTabCount());
        assertEquals("99", CBData.aviso);
    }

    @Test
    public void novaEntrada() {
        CBData.clear();
        assertEquals("candidatura_isolada", fmeMain.nova_entrada());
        CBData.Grupo.started = true;
        // Once the group is started, each of 20 names must match the length of fmeMain.unica,
        // start with the prefix and differ from the earlier ones, which are added so that later
        // calls must avoid them.
        for (int i = 0; i < 20; i++) {
            String v = fmeMain.nova_entrada();
            assertEquals(fmeMain.unica.length(), v.length());
            assertTrue(v.startsWith(fmeMain.prefix));
            assertFalse(CBData.Grupo.exists("entrada", v));
            HashMap<String, String> e = new HashMap<String, String>();
            e.put("entrada", v);
            CBData.Grupo.entradas.add(e);
        }
        CBData.clear();
    }

    @Test
    public void pastaTemporaria() throws Exception {
        fmeMain.create_TempFolder();
        File pasta = fmeMain.TempFolder;
        assertTrue(pasta.isDirectory());
        // tempFile resolves a bare name inside the temp folder, and copy and delete take the same
        // bare names.
        Files.write(fmeMain.tempFile("a").toPath(), "abc".getBytes());
        fmeMain.copy("a", "b");
        assertEquals("abc", new String(Files.readAllBytes(fmeMain.tempFile("b").toPath())));
        fmeMain.delete("a");
        assertFalse(fmeMain.tempFile("a").exists());
        fmeMain.delete_TempFolder();
        assertFalse(pasta.exists());
        assertNull(fmeMain.TempFolder);
    }

    @Test
    public void updateFalhaMostraDialogoEArranca() throws Exception {
        // With update requested in the test run, the update fails, exactly one dialog reports it,
        // and the form still opens.
        Vector<String> msgs = dialogos(inicio(true, false, false));
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0).startsWith("Não foi possível actualizar o formulário"));
        assertTrue(fmeMain.frame.isShowing());
    }

    @Test
    public void cleanupApagaFormEData() throws Exception {
        new FileOutputStream("form.zip").close();
        new File("data").mkdir();
        new FileOutputStream("data/x").close();
        // With clean set, start-up removes form.zip and the data folder with its contents.
        new fmeMain(false, true, false);
        assertFalse(new File("form.zip").exists());
        assertFalse(new File("data").exists());
    }

    @Test
    public void showmsgReportaAvisoEVersao() throws Exception {
        String[] pedido = {null};
        HttpServer s = servidor("5", pedido);
        try {
            Vector<String> msgs = dialogos(inicio(false, false, true));
            assertEquals(1, msgs.size());
            assertTrue(msgs.get(0).startsWith("O formulário foi actualizado"));
            // The report path starts with a double slash, followed by the aviso and the
            // URL-encoded version string.
            assertEquals("//validacoes/formDownloadIncrement/" + CBData.aviso + "/11.19%20de%202014-05-30", pedido[0]);
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void validaCandRespostasEFalhaDeLigacao() throws Exception {
        new fmeMain(false, false, false);
        CBData.Promotor.getByName("nif").setStringValue("111111111");
        String[] pedido = {null};
        Runnable valida = new Runnable() {
            public void run() {
                assertFalse(fmeMain.validaCand());
            }
        };
        // NIF com candidatura activa
        HttpServer s = servidor("0", pedido);
        Vector<String> msgs = dialogos(valida);
        s.stop(0);
        // The request path carries the NIF and CBData.medida113 as segments, followed by more text
        // that is not checked.
        assertTrue(pedido[0].startsWith("/validacoes/validaSubmissaoCandidatura113/111111111/" + CBData.medida113 + "/"));
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0).contains("Já existe uma candidatura ativa"));
        // ano errado
        s = servidor("ano:1999", pedido);
        msgs = dialogos(valida);
        s.stop(0);
        assertTrue(msgs.get(0).contains("Ano de Candidatura incorrecto"));
        assertEquals("1999", CBData.DadosGerais.getByName("ano_cand").v);
        // pode submeter
        s = servidor("1", pedido);
        assertTrue(fmeMain.validaCand());
        s.stop(0);
        // ninguem a escutar: dialogo de erro, e nenhum ao ler xml
        msgs = dialogos(valida);
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0).startsWith("Erro na ligação"));
        CBData.reading_xml = true;
        try {
            assertTrue(dialogos(valida).isEmpty());
        } finally {
            CBData.reading_xml = false;
        }
    }
}
