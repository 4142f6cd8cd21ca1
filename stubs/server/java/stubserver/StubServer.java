// Stand-in for the app's outside servers (IP geolocation, weather, news, ...), listening on 127.0.0.1.
// The app reaches it when the system property sleepifucan.server names its base URL
// (read in droom.sleepIfUCanonh.utils.VolleyManager.rewriteUrl). Answers are computed
// from the request and the small data files in stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private final HttpServer server;
    private final Path dataDir;
    private final List<String> adClicks = Collections.synchronizedList(new ArrayList<String>());
    /** Files uploaded to the backup storage and the log upload, by request path, with their content type. */
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final Map<String, String> storedTypes = new ConcurrentHashMap<>();

    public StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json/", this::geoIp);
        for (String stage : new String[] {"/prod", "/dev"}) { // the app asks /dev/ once logging is on
            server.createContext(stage + "/premium/service", this::premiumCampaigns);
            server.createContext(stage + "/premium/click", this::premiumClick);
            server.createContext(stage + "/weather/service", this::appWeather);
            server.createContext(stage + "/news/service", this::news);
            server.createContext(stage + "/articles/service", this::articles);
            server.createContext(stage + "/review/service", this::appReview);
        }
        server.createContext("/backup.android/", this::backup);
        server.createContext("/dev/log/s3/log.issue.android/", this::logUpload);
        server.createContext("/data/2.5/weather", this::openWeatherMap);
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

    /** The uploaded files (backups and logs) by request path. */
    public Map<String, byte[]> stored() {
        return Collections.unmodifiableMap(stored);
    }

    /** Backup storage (S3-like): PUT stores <code>.db / <code>.pref, GET returns it as stored, DELETE removes it. */
    private void backup(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("PUT".equals(method)) {
            byte[] body = ex.getRequestBody().readAllBytes();
            stored.put(key, body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            storedTypes.put(key, type == null ? "application/octet-stream" : type);
            send(ex, 200, "{\"key\":\"" + key + "\",\"size\":" + body.length + "}");
        } else if ("GET".equals(method)) {
            byte[] body = stored.get(key);
            if (body == null) {
                send(ex, 404, "{\"status\":\"404\",\"message\":\"NoSuchKey " + key + "\"}");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", storedTypes.get(key));
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } else if ("DELETE".equals(method)) {
            boolean existed = stored.remove(key) != null;
            storedTypes.remove(key);
            send(ex, 200, "{\"key\":\"" + key + "\",\"deleted\":" + existed + "}");
        } else {
            send(ex, 405, "{\"status\":\"405\",\"message\":\"" + method + "\"}");
        }
    }

    /** Log upload: a multipart PUT; the content of its file part is stored under the request path. */
    private void logUpload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int boundaryAt = type.indexOf("boundary=");
        int fileNameAt = body.indexOf("filename=");
        int start = fileNameAt < 0 ? -1 : body.indexOf("\r\n\r\n", fileNameAt);
        int end = (boundaryAt < 0 || start < 0) ? -1 : body.indexOf("\r\n--" + type.substring(boundaryAt + 9), start);
        if (!"PUT".equals(ex.getRequestMethod()) || end < 0) {
            send(ex, 400, "{\"status\":\"400\",\"message\":\"a multipart PUT with a file part is expected\"}");
            return;
        }
        byte[] file = body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        String key = ex.getRequestURI().getPath();
        stored.put(key, file);
        send(ex, 200, "{\"key\":\"" + key + "\",\"size\":" + file.length + "}");
    }

    /** Sponsored-app campaigns of the asked country (campaigns.tsv); it lists offers and grants nothing. */
    private void premiumCampaigns(HttpExchange ex) throws IOException {
        String country = query(ex).get("country");
        StringBuilder json = new StringBuilder("{\"timestamp\":" + System.currentTimeMillis() + ",\"campaigns\":[");
        for (String[] row : table("campaigns.tsv")) {
            if (!row[0].equals(country)) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"bundle_id\":\"").append(row[1]).append("\",\"title\":\"").append(row[2])
                    .append("\",\"points\":\"").append(row[3]).append("\",\"click_url\":\"").append(row[4])
                    .append("\",\"icon_url\":\"").append(row.length > 5 ? row[5] : "").append("\"}");
        }
        send(ex, 200, json.append("]}").toString());
    }

    /** The query strings of the sponsored-app clicks reported to the premium server, in order. */
    public List<String> adClicks() {
        return new ArrayList<>(adClicks);
    }

    /** Click tracking: records the click; "tracked" says whether the package is a campaign of the country. */
    private void premiumClick(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        adClicks.add(ex.getRequestURI().getRawQuery());
        boolean known = false;
        for (String[] row : table("campaigns.tsv")) {
            known |= row[0].equals(q.get("country")) && row[1].equals(q.get("package"));
        }
        send(ex, 200, "{\"tracked\":" + known + ",\"package\":\"" + q.get("package") + "\"}");
    }

    /** OpenWeatherMap's current weather (Kelvin) from the weather.tsv station nearest to lat/lon. */
    private void openWeatherMap(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        weather(ex, q.get("lat"), q.get("lon"), Double.MAX_VALUE);
    }

    /** The app's weather service: the same answer, but only from a station within 50 km. */
    private void appWeather(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        weather(ex, q.get("latitude"), q.get("longitude"), 50);
    }

    private void weather(HttpExchange ex, String lat, String lon, double withinKm) throws IOException {
        double la, lo;
        try {
            la = Math.toRadians(Double.parseDouble(lat));
            lo = Math.toRadians(Double.parseDouble(lon));
        } catch (RuntimeException e) {
            send(ex, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        String[] best = null;
        for (String[] row : table("weather.tsv")) {
            double la2 = Math.toRadians(Double.parseDouble(row[2])), lo2 = Math.toRadians(Double.parseDouble(row[3]));
            double km = 6371 * Math.acos(Math.min(1, Math.sin(la) * Math.sin(la2) + Math.cos(la) * Math.cos(la2) * Math.cos(lo - lo2)));
            if (km <= withinKm) {
                best = row;
                withinKm = km;
            }
        }
        if (best == null) {
            send(ex, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        send(ex, 200, "{\"coord\":{\"lat\":" + best[2] + ",\"lon\":" + best[3] + "},\"weather\":[{\"icon\":\"" + best[7]
                + "\",\"description\":\"" + best[8] + "\"}],\"main\":{\"temp\":" + best[4] + ",\"temp_min\":" + best[5]
                + ",\"temp_max\":" + best[6] + "},\"sys\":{\"country\":\"" + best[1] + "\"},\"name\":\"" + best[0] + "\",\"cod\":200}");
    }

    /** The news items of the asked country (news.tsv) as a JSON array, in file order. */
    private void news(HttpExchange ex) throws IOException {
        send(ex, 200, countryRows("news.tsv", query(ex).get("country"),
                "category", "title", "url", "thumbnail_url", "writer", "release_time", "full_list"));
    }

    /** The articles of the asked country (articles.tsv) as a JSON array. */
    private void articles(HttpExchange ex) throws IOException {
        send(ex, 200, countryRows("articles.tsv", query(ex).get("country"), "headline", "title", "source", "image_url", "url"));
    }

    /** The recommended app's review of the asked country (review.tsv): its download link and review images. */
    private void appReview(HttpExchange ex) throws IOException {
        for (String[] row : table("review.tsv")) {
            if (row[0].equalsIgnoreCase(query(ex).get("country"))) {
                send(ex, 200, "{\"download_url\":\"" + row[1] + "\",\"review_image_urls\":[\""
                        + row[2].replace(",", "\",\"") + "\"]}");
                return;
            }
        }
        send(ex, 404, "{\"status\":\"404\",\"message\":\"no review for this country\"}");
    }

    /** The rows of a data file whose first column is country (any case) as a JSON array of objects with
     *  the given keys for the columns after it; true and false are written as booleans. */
    private String countryRows(String file, String country, String... keys) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String[] row : table(file)) {
            if (!row[0].equalsIgnoreCase(country)) continue;
            json.append(json.length() > 1 ? ",{" : "{");
            for (int i = 0; i < keys.length; i++) {
                String v = i + 1 < row.length ? row[i + 1] : "";
                boolean bool = v.equals("true") || v.equals("false");
                json.append(i > 0 ? ",\"" : "\"").append(keys[i]).append("\":").append(bool ? v : "\"" + v + "\"");
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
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
