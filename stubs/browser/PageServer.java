// Stand-in for the web server of the applet's page: on the loopback address, at a free port, it
// serves the files of the page folder. For a file asked with ?offset=N&count=M it answers only
// those lines, as the applet fetches its bib data batch by batch. A POST to /upload is kept as an
// uploaded picture and answered "refid:" and its number.
package browser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PageServer {
    private static final Pattern BATCH = Pattern.compile("(?:^|&)offset=(\\d+)&count=(\\d+)");
    private final HttpServer http;
    public final URL base;
    /** The bodies POSTed to /upload, in order; the n-th has refid n. */
    public final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());

    PageServer(File dir) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/upload", this::upload);
        http.createContext("/", exchange -> serve(dir, exchange));
        http.start();
        base = new URL("http", loopback.getHostAddress(), http.getAddress().getPort(), "/");
    }

    void stop() {
        http.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        uploads.add(exchange.getRequestBody().readAllBytes());
        send(exchange, 200, ("refid:" + uploads.size()).getBytes(StandardCharsets.UTF_8));
    }

    private void serve(File dir, HttpExchange exchange) throws IOException {
        File file = new File(dir, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        Matcher batch = BATCH.matcher(query == null ? "" : query);
        if (!batch.find()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
            return;
        }
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        int from = Math.min(lines.size(), Integer.parseInt(batch.group(1)));
        int to = Math.min(lines.size(), from + Integer.parseInt(batch.group(2)));
        StringBuilder body = new StringBuilder();
        for (String line : lines.subList(from, to)) {
            body.append(line).append('\n');
        }
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
