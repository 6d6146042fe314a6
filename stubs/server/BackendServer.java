// Stand-in for the app's HTTP backend, for local runs and tests; not the real server.
// Serves /api/<connector name lowercased>, the WebView pages under /page/, images under /static/,
// the crash agent's /cpi/crash and the push stand-in's /push/<client id>, all from in-memory state
// seeded by seed.json (see Store, Api).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private static volatile boolean verbose;
    /** The SMS codes the backend sends, by mobile (the stand-in sends no SMS): tests read here what the
     *  user's phone would show. In-process only, never served; emptied on start. */
    static final Map<String, String> outbox = new ConcurrentHashMap<>();

    /** One request: path, merged query + body parameters, and the uploaded file part (myFile) if any. */
    static final class Req {
        String path, base, raw = "";
        final Map<String, String> p = new LinkedHashMap<>();
        byte[] file; String fileName;
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        boolean has(String k) { return p.containsKey(k); }
    }

    /** One reply. */
    static final class Res {
        final int status; final String type; final byte[] body;
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Res json(int status, String text) { return new Res(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)); }
        static Res html(int status, String text) { return new Res(status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)); }
    }

    private BackendServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http; this.pool = pool; this.store = store; this.api = new Api(store);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with a fresh state from seed.json. */
    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        outbox.clear();
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
            BackendServer s = new BackendServer(h, pool, new Store());
            h.createContext("/", s::handle);
            h.setExecutor(pool);
            h.start();
            return s;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The last SMS code sent to mobile, or null (see outbox). */
    public static String sms(String mobile) { return outbox.get(mobile); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static String baseUrl(int port) { return "http://127.0.0.1:" + port; }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend on " + baseUrl(s.port()));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = parse(ex);
            synchronized (store) { res = route(r); }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, JSONObject.quote("server error: " + e));
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(res.body); }
    }

    private Res route(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/api/")) {
            Res res = api.call(path.substring(5).toLowerCase(), r);
            return res != null ? res : Res.json(404, "{\"error\":\"no such endpoint\"}");
        }
        if (path.startsWith("/page/")) return api.page(path.substring(6).toLowerCase(), r);
        if (path.startsWith("/static/")) {
            byte[] img = store.image(path);
            if (img == null) return Res.json(404, "{\"error\":\"no such image\"}");
            boolean jpg = img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
            return new Res(200, jpg ? "image/jpeg" : "image/png", img);
        }
        if (path.startsWith("/push/")) { // the push stand-in takes what waits for its client id
            List<String> waiting = store.pushes.remove(path.substring(6));
            return Res.json(200, new JSONArray(waiting == null ? List.of() : waiting).toString());
        }
        if (path.equals("/cpi/crash")) {
            JSONObject c = new JSONObject();
            c.put("time", String.valueOf(Store.now()));
            c.put("params", new JSONObject(r.p));
            c.put("body", r.raw.length() > 65536 ? r.raw.substring(0, 65536) : r.raw);
            store.crashes.add(c);
            if (store.crashes.size() > 100) store.crashes.remove(0);
            return Res.json(200, "{\"en\":0}");
        }
        if (path.equals("/")) return Res.html(200, "<p>Stand-in backend: /api/&lt;name&gt;, /page/&lt;name&gt;?id=N, /static/…</p>");
        return Res.json(404, "{\"error\":\"not found\"}");
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null && host.matches("[A-Za-z0-9.\\-]+(:\\d+)?|\\[[0-9a-fA-F:.]+\\](:\\d+)?") ? host : "127.0.0.1:" + port());
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, r);
        else if (body.length > 0) {
            r.raw = new String(body, StandardCharsets.UTF_8);
            if (ct == null || ct.toLowerCase().contains("form-urlencoded")) form(r.raw, r.p);
        }
        return r;
    }

    /** application/x-www-form-urlencoded (also query strings); a bare key without '=' gets "". */
    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }
    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""),
                                 FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data: string parts become parameters, a part with a filename becomes the file. */
    static void multipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            start = all.indexOf("\r\n", start);
            int next = start < 0 ? -1 : all.indexOf("\r\n" + delim, start + 2);
            if (next < 0) break;
            String part = all.substring(start + 2, next);
            int he = part.indexOf("\r\n\r\n");
            if (he >= 0) {
                String headers = part.substring(0, he), content = part.substring(he + 4);
                Matcher n = NAME.matcher(headers), f = FILE.matcher(headers);
                String name = n.find() ? utf8(n.group(1)) : "";
                if (f.find()) {
                    if (r.file == null || name.equals("myFile")) { r.file = content.getBytes(StandardCharsets.ISO_8859_1); r.fileName = utf8(f.group(1)); }
                } else r.p.put(name, utf8(content));
            }
            pos = next + 2;
        }
    }
    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
