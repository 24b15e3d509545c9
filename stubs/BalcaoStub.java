// Stand-in, for local runs only, for the submission server that fme.fmeMain calls (system property
// balcao.url). It answers the two calls of the form, computed from the request:
//   .../validacoes/validaSubmissaoCandidatura113/NIF/MEDIDA/yyyy.MM.dd-HH:mm:ss
//     "0" when NIF is given on the command line (an active application), else "ano:YYYY" with this
//     stand-in's current year when the year sent differs, else "1";
//   ...//validacoes/formDownloadIncrement/AVISO/VERSION
//     the count of the reports of that aviso and version since the stand-in started.
// Start: java stubs/BalcaoStub.java PORT [NIF ...]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Year;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalcaoStub {

    public static void main(String[] args) throws Exception {
        List<String> ativos = Arrays.asList(args).subList(1, args.length);
        Map<String, Integer> relatos = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", (HttpExchange ex) -> {
            // "//validacoes" is parsed as a host, so the segments are read from the end of the whole target
            String pedido = ex.getRequestURI().toString();
            String[] s = pedido.split("/");
            int n = s.length;
            String resposta = null;
            if (n >= 4 && s[n - 4].equals("validaSubmissaoCandidatura113")) {
                String ano = String.valueOf(Year.now().getValue());
                if (ativos.contains(s[n - 3])) {
                    resposta = "0";
                } else if (!s[n - 1].startsWith(ano + ".")) {
                    resposta = "ano:" + ano;
                } else {
                    resposta = "1";
                }
            } else if (n >= 3 && s[n - 3].equals("formDownloadIncrement")) {
                resposta = String.valueOf(relatos.merge(s[n - 2] + "/" + s[n - 1], 1, Integer::sum));
            }
            byte[] corpo = (resposta == null ? "not found" : resposta).getBytes("ISO-8859-1");
            System.out.println(ex.getRequestMethod() + " " + pedido + " -> " + (resposta == null ? "404" : resposta));
            ex.sendResponseHeaders(resposta == null ? 404 : 200, corpo.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(corpo);
            }
        });
        server.start();
        System.out.println("BalcaoStub on http://localhost:" + args[0] + ", active NIFs " + ativos);
    }
}
