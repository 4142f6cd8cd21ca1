// Stand-in for the app's outside servers (IP geolocation, ...), listening on 127.0.0.1.
// The app reaches it when the system property sleepifucan.server names its base URL
// (read in droom.sleepIfUCanonh.utils.VolleyManager.rewriteUrl). Answers are computed
// from the request and the small data files in stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
    private final HttpServer server;
    private final Path dataDir;

    public StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json/", this::geoIp);
        server.start();
    }

    /** Starts a server on a free port and points the app at it. */
    public static StubServer startForApp() throws IOException {
        StubServer s = new StubServer(0, Paths.get(System.getProperty("user.dir"), "stubs", "server", "data"));
        System.setProperty("sleepifucan.server", s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }

    /** freegeoip-style answer for the caller's address: the row with the longest matching prefix. */
    private void geoIp(HttpExchange ex) throws IOException {
        String address = ex.getRemoteAddress().getAddress().getHostAddress();
        String[] best = null;
        for (String[] row : table("geoip.tsv")) {
            if (address.startsWith(row[0]) && (best == null || row[0].length() > best[0].length())) best = row;
        }
        if (best == null) {
            send(ex, 404, "{}");
            return;
        }
        send(ex, 200, "{\"ip\":\"" + address + "\",\"latitude\":" + best[1] + ",\"longitude\":" + best[2]
                + ",\"country_code\":\"" + best[3] + "\",\"city\":\"" + best[4] + "\"}");
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
