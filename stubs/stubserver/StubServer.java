// Stand-in for the servers that can't be had here (the news API, the theme catalogue and its
// images, the SDK's Kibana and Kusto report sinks and latest-version answer, the games page, a page
// to crawl): one small HTTP server on the loopback address (127.0.0.1) whose answers come from the
// data files in stubs/data/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes:
 * GET /news?page=N&size=M: page N (from 1) of the array in news.json, as {"documents":[...]};
 * GET /path: the file data/path, typed by its extension, or 404;
 * POST /kibana, POST /kusto: prints and keeps the body, answers 200 {"status":"ok"}.
 * The data folder is the system property stub.data, else stubs/data found from the working
 * directory up.
 */
public class StubServer {

    private static final String[] POST_PATHS = {"/kibana", "/kusto"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path data;
    private final String base;
    private final Map<String, List<String>> posts = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        data = findData();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort();
        for (String p : POST_PATHS)
            posts.put(p, Collections.synchronizedList(new ArrayList<>()));
    }

    /** Starts a server on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /** The full url of a path on this server, e.g. url("/news"). */
    public String url(String path) {
        return base + path;
    }

    /** The bodies POSTed to the path (/kibana or /kusto) so far, oldest first. */
    public List<String> posted(String path) {
        List<String> list = posts.get(path);
        if (list == null)
            return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Points every server setting of the app and the SDK at this server. */
    public void pointSettingsHere() {
        System.setProperty("welrovan.news.url", url("/news"));
        System.setProperty("welrovan.themes.url", url("/themes.json"));
        System.setProperty("welrovan.games.url", url("/games.html"));
        System.setProperty("cyratra.kibana.url", url("/kibana"));
        System.setProperty("cyratra.kusto.url", url("/kusto"));
        System.setProperty("cyratra.latest.url", url("/latest.json"));
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private static Path findData() {
        String prop = System.getProperty("stub.data");
        if (prop != null)
            return new File(prop).getAbsoluteFile().toPath().normalize();
        File dir = new File("").getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/data");
            if (f.isDirectory())
                return f.toPath().normalize();
        }
        return new File(dir, "stubs/data").toPath();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && posts.containsKey(path)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("[stub] POST " + path + " " + body);
                posts.get(path).add(body);
                send(ex, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if (!"GET".equals(method)) {
                send(ex, 405, "text/plain", new byte[0]);
            } else if ("/news".equals(path)) {
                news(ex);
            } else {
                Path file = data.resolve(path.substring(1)).normalize();
                if (!file.startsWith(data) || !Files.isRegularFile(file))
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, type(file.toString()), Files.readAllBytes(file));
            }
        } finally {
            ex.close();
        }
    }

    /** Slices the array in news.json into pages; a page past the end is empty. */
    private void news(HttpExchange ex) throws IOException {
        int page = 1;
        int size = 12;
        String query = ex.getRequestURI().getRawQuery();
        try {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                if ("page".equals(kv[0]))
                    page = Integer.parseInt(value);
                else if ("size".equals(kv[0]))
                    size = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", "bad page or size".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = data.resolve("news.json");
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "no news.json".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> docs = elements(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder("{\"documents\":[");
        long from = (long) (page - 1) * size;
        for (long i = Math.max(from, 0); page >= 1 && size > 0 && i < Math.min(from + size, docs.size()); i++)
            out.append(i > from ? "," : "").append(docs.get((int) i));
        send(ex, 200, "application/json; charset=utf-8", out.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The texts of the objects and arrays directly inside a JSON array, found by bracket depth. */
    static List<String> elements(String json) {
        List<String> list = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\')
                    i++;
                else if (c == '"')
                    inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (++depth == 2)
                    start = i;
            } else if (c == '}' || c == ']') {
                if (depth-- == 2)
                    list.add(json.substring(start, i + 1));
            }
        }
        return list;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json"))
            return "application/json; charset=utf-8";
        if (n.endsWith(".html") || n.endsWith(".htm"))
            return "text/html; charset=utf-8";
        if (n.endsWith(".png"))
            return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
            return "image/jpeg";
        if (n.endsWith(".txt"))
            return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Starts the server on args[0] (default 8089) and runs until stopped. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[stub] serving " + s.data + " on " + s.url("/"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
