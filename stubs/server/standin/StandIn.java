/*
 * The stand-in server: a loopback HTTP server (JDK com.sun.net.httpserver) that answers the
 * app's own server paths from in-memory state. It is no part of the app; tests and the start
 * command run it.
 *
 * HOW TO ADD ENDPOINTS (each part in its own file in this package):
 *
 *   public class BookEndpoints implements StandIn.Endpoints {
 *       public void register(StandIn s) {
 *           s.json("api2/book/scan", req -> s.state.bookByIsbn(req.need("isbn")));   // JSON envelope
 *           s.json("api2/book/scan/isbn/{isbn}", req -> ... req.path("isbn") ...); // path parameter
 *           s.xml("api2/tags/list", req -> "<tags>...</tags>");  // body inside <result>, text/xml
 *           s.raw("book/subject/isbn/{isbn}/reviews", req -> req.send(200, "text/xml", bytes));
 *       }
 *   }
 *
 * Every class of package `standin` that implements StandIn.Endpoints is found and registered
 * when the server starts (no list to edit). Paths are written without a leading slash; requests
 * to `/api2/x`, `/index.php/api2/x`, `//api2/x` and `/api2/x/` all reach "api2/x". A path with
 * both a json and an xml handler answers by `fmt` (fmt=json: JSON, otherwise XML).
 * A JSON handler returns the `result` object (beans, Maps, Lists: serialised with Gson) and the
 * core wraps it as {code:"10000", error:"", msg:"", result}; `throw new StandIn.Fail("text")`
 * answers {code:"<code>", error:"text", msg:"text", result:null} (XML: a <hash> error).
 * `req.user()` is the signed-in user (Basic auth, `uid:password` or the colon-less form); with no
 * Authorization header or with credentials of no user it answers 401 + WWW-Authenticate (a client
 * holding credentials then retries with them; the Retrofit callers take a 401 for an expired
 * log-in); with an empty header (nobody signed in) it fails with error.user.auth_failed.
 * `req.optUser()` is the user or null. State lives in `s.state` (see State).
 *
 * api2/multi?requests=a,b is answered by the core from the parts' XML handlers (a part's name in
 * the answer is its path after api2/ unless `s.multiName(path, name)` says otherwise).
 * Uploaded files: `s.store(bytes, "jpg")` keeps them and gives the URL they are served at.
 *
 * Start: StandIn.start() (one server per class loader, on 127.0.0.1 and a free port); it sets the
 * system properties that the app's server setting reads (myhttp.ServerSetting). In tests it has
 * already run (StartWithTests, before each test's application), so the app's classes that keep
 * what the setting gave when they load (AppConstants.encodedKey, util.INFO) see the stand-in;
 * a test gets the running server with `StandIn.start()`.
 * Tests wait for answers with StandIn.until(() -> condition), which runs the main looper.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

public class StandIn {

    /** The system properties read by the app's server setting (myhttp.ServerSetting). */
    public static final String URL_PROPERTY = "ssf.server.url";
    public static final String KEY_PROPERTY = "ssf.server.key";

    /** A part's endpoints; every implementing class in package standin is registered at start. */
    public interface Endpoints {
        void register(StandIn server);
    }

    public interface JsonHandler {
        Object handle(Request req) throws Exception;
    }

    public interface XmlHandler {
        /** @return the XML that goes inside {@code <result>...</result>} */
        String handle(Request req) throws Exception;
    }

    public interface RawHandler {
        /** Must call req.send(...). */
        void handle(Request req) throws Exception;
    }

    /** A failure answer: JSON envelope with this code and error text; XML {@code <hash>} error. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String error) {
            this("10001", error);
        }

        public Fail(String code, String error) {
            super(error);
            this.code = code;
        }
    }

    /** Answers 401 with a Basic challenge. */
    public static class Challenge extends RuntimeException {
    }

    private static StandIn instance;

    public final State state = new State();
    public final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final KeyPair keys;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, String> multiNames = new LinkedHashMap<>();
    private String registering = "StandIn";
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private static class Route {
        String[] pattern;
        JsonHandler json;
        XmlHandler xml;
        RawHandler raw;
    }

    /** Starts the server once per class loader and points the app's setting at it. */
    public static synchronized StandIn start() {
        if (instance == null) {
            try {
                instance = new StandIn();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(URL_PROPERTY, instance.url());
        System.setProperty(KEY_PROPERTY, instance.publicKey());
        return instance;
    }

    private StandIn() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        raw("api2/multi", this::multi);
        raw("assets/uploads/{name}", req -> {
            byte[] b = uploads.get(req.path("name"));
            if (b == null) req.send(404, "text/plain", new byte[0]);
            else req.send(200, req.path("name").endsWith(".png") ? "image/png" : "image/jpeg", b);
        });
        for (Endpoints e : findEndpoints()) {
            registering = e.getClass().getSimpleName();
            e.register(this);
        }
        http.start();
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** X.509 public key, base64 (what AppConstants.encodedKey holds). */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Paths served so far ("GET api2/user/profile"), for tests that check a call reached here. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // ---- registration ----

    public void json(String path, JsonHandler h) {
        Route r = route(path);
        if (r.json != null) twice(path, "json");
        r.json = h;
    }

    public void xml(String path, XmlHandler h) {
        Route r = route(path);
        if (r.xml != null) twice(path, "xml");
        r.xml = h;
    }

    public void raw(String path, RawHandler h) {
        Route r = route(path);
        if (r.raw != null) twice(path, "raw");
        r.raw = h;
    }

    /** One path has one handler of a kind: a second one replaces the first, which is said here. */
    private void twice(String path, String kind) {
        System.err.println("standin: " + kind + " endpoint " + normalise(path) + " registered again by "
                + registering + "; that one answers");
    }

    private Route route(String path) {
        String p = normalise(path);
        Route r = routes.get(p);
        if (r == null) {
            r = new Route();
            r.pattern = p.split("/");
            routes.put(p, r);
        }
        return r;
    }

    static String normalise(String path) {
        String p = path.replaceAll("/+", "/");
        p = p.replaceAll("^/", "").replaceAll("/$", "");
        if (p.startsWith("index.php/")) p = p.substring("index.php/".length());
        return p;
    }

    // ---- uploads, waiting, RSA and OCR helpers ----

    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps an uploaded file and gives the absolute URL it is served at (assets/uploads/...). */
    public String store(byte[] data, String ext) {
        String name = state.nextId() + "." + ext;
        uploads.put(name, data);
        return url() + "assets/uploads/" + name;
    }

    /**
     * For tests: runs the main looper and its clock until cond holds (answers come back on other
     * threads and are posted to the main thread); fails after 30 s.
     */
    public static void until(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * For tests: taps a view as a user would, failing unless it is shown: it and its ancestors
     * visible, with area, and inside its window once a scrolling parent has brought it into view.
     */
    public static void tap(android.view.View v) {
        shown(v).performClick();
    }

    /** For tests: taps the row at position of a list or grid, shown as {@link #tap} requires. */
    public static void tapItem(android.widget.AdapterView<?> list, int position) {
        list.setSelection(position);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View row = shown(list.getChildAt(position - list.getFirstVisiblePosition()));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** For tests: drags a view (a picker wheel) up by dy pixels as a user would, once it is shown as {@link #tap} requires. */
    public static void drag(android.view.View v, float dy) {
        shown(v);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            float y = v.getHeight() / 2f - (action == android.view.MotionEvent.ACTION_DOWN ? 0 : dy);
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** For tests: v, after checking that a user sees it (see {@link #tap}). */
    public static android.view.View shown(android.view.View v) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.graphics.Rect r = new android.graphics.Rect();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(r) || r.isEmpty()) {
            String id = v.getId() == android.view.View.NO_ID ? v.getClass().getSimpleName()
                    : v.getResources().getResourceEntryName(v.getId());
            throw new AssertionError(id + " is not shown (" + v.getWidth() + "x" + v.getHeight() + (v.isShown() ? " at " + r : ", hidden") + ")");
        }
        return v;
    }

    /**
     * Decrypts what the app's RSAUtil.RSAEncode made with this server's public key: base64 of
     * RSA/ECB/PKCS1 blocks (several 128-byte blocks for long text).
     */
    public String decrypt(String base64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(c.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return out.toString("UTF-8");
    }

    /** Text recognised in an image by Debian's tesseract (chi_sim+eng when present). */
    public static String ocr(byte[] image) throws Exception {
        File in = File.createTempFile("standin-ocr", ".img");
        try {
            Files.write(in.toPath(), image);
            List<String> cmd = new ArrayList<>(List.of("tesseract", in.getPath(), "stdout"));
            if (langs().contains("chi_sim")) {
                cmd.add("-l");
                cmd.add("chi_sim+eng");
            }
            ProcessBuilder b = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
            b.environment().put("OMP_THREAD_LIMIT", "1"); // OpenMP's spinning threads slow a read manyfold on a busy machine
            Process p = b.start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            return text.trim();
        } finally {
            in.delete();
        }
    }

    private static String langs() throws IOException {
        Process p = new ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start();
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        Request req = null;
        try {
            req = new Request(this, ex);
            log.add(ex.getRequestMethod() + " " + req.path);
            Route r = find(req);
            if (r == null) {
                req.send(404, "text/plain", ("no stand-in endpoint for " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean wantJson = r.xml == null || "json".equals(req.param("fmt"));
            try {
                if (r.raw != null) {
                    r.raw.handle(req);
                } else if (wantJson && r.json != null) {
                    sendJson(req, envelope("10000", "", r.json.handle(req)));
                } else {
                    sendXml(req, "<result>" + r.xml.handle(req) + "</result>");
                }
            } catch (Fail f) {
                if (wantJson && r.json != null || r.raw != null) {
                    sendJson(req, envelope(f.code, f.getMessage(), null));
                } else {
                    sendXml(req, hash(req, f));
                }
            }
        } catch (Challenge c) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"standin\"");
            ex.sendResponseHeaders(401, -1);
        } catch (Throwable t) {
            t.printStackTrace();
            byte[] b = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private Route find(Request req) {
        Route r = routes.get(req.path); // an exact path before any {pattern}
        if (r != null) return r;
        for (Route candidate : routes.values()) {
            if (matches(candidate.pattern, req)) return candidate;
        }
        return null;
    }

    /** How api2/multi names a part in its {@code <request>} element (default: the path after api2/). */
    public void multiName(String path, String name) {
        multiNames.put(normalise(path), name);
    }

    /**
     * api2/multi?requests=/api2/a?x=1,/api2/b: the XML answers of each part, in the shape the
     * parsers read: {@code <results><item><request>a</request><result>...</result></item>...</results>}.
     */
    private void multi(Request req) throws Exception {
        StringBuilder b = new StringBuilder("<results>");
        for (String target : req.need("requests").split(",")) {
            Request part = new Request(req, target);
            Route r = find(part);
            b.append("<item><request>")
                    .append(esc(multiNames.getOrDefault(part.path, part.path.replaceFirst("^api[23]/", ""))))
                    .append("</request>");
            try {
                if (r == null || r.xml == null) throw new Fail("error.request.not_found", "no stand-in endpoint for " + part.path);
                b.append("<result>").append(r.xml.handle(part)).append("</result>");
            } catch (Fail f) {
                b.append(hash(part, f));
            }
            b.append("</item>");
        }
        sendXml(req, b.append("</results>").toString());
    }

    private static String hash(Request req, Fail f) {
        return "<hash><request>" + esc(req.uri) + "</request><error>" + esc(f.code) + "</error><message>"
                + esc(f.getMessage()) + "</message></hash>";
    }

    private static boolean matches(String[] pattern, Request req) {
        String[] parts = req.path.split("/");
        if (parts.length != pattern.length) return false;
        Map<String, String> vars = new LinkedHashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                vars.put(p.substring(1, p.length() - 1), parts[i]);
            } else if (!p.equals(parts[i])) {
                return false;
            }
        }
        req.pathVars.putAll(vars);
        return true;
    }

    private Map<String, Object> envelope(String code, String error, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        // a number when it is one: two older screens read it with (Integer) json.get("code"); Gson
        // reads a number into the String fields of the other callers alike
        m.put("code", code.matches("\\d+") ? (Object) Integer.valueOf(code) : code);
        m.put("error", error);
        m.put("msg", error);
        m.put("result", result);
        return m;
    }

    private void sendJson(Request req, Object body) throws IOException {
        req.send(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void sendXml(Request req, String body) throws IOException {
        req.send(200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    /** XML text escape, for endpoints that build XML. */
    public static String esc(Object o) {
        if (o == null) return "";
        return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** Elements {@code <k>v</k>} for each entry (nested maps become nested elements). */
    public static String xmlOf(Map<String, ?> m) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, ?> e : m.entrySet()) {
            Object v = e.getValue();
            b.append('<').append(e.getKey()).append('>');
            if (v instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, ?> inner = (Map<String, ?>) v;
                b.append(xmlOf(inner));
            } else {
                b.append(esc(v));
            }
            b.append("</").append(e.getKey()).append('>');
        }
        return b.toString();
    }

    // ---- the request ----

    /** One request: method, path, query/form/multipart parameters, uploaded files, Basic auth. */
    public static class Request {
        public final StandIn server;
        public final HttpExchange exchange;
        public final String method;
        /** Normalised path, e.g. "api2/user/profile". */
        public final String path;
        public final String uri;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> pathVars = new LinkedHashMap<>();
        private boolean sent;

        Request(StandIn server, HttpExchange ex) throws IOException {
            this.server = server;
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.uri = ex.getRequestURI().toString();
            // from the raw target: "//api2/x" would otherwise be read as a host name
            String target = uri.replaceFirst("^[a-zA-Z]+://[^/]*", "");
            int q = target.indexOf('?');
            this.path = normalise(URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8));
            parseQuery(q < 0 ? null : target.substring(q + 1), params);
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = in.readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || body.length == 0) return;
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(type, body);
            }
        }

        /** One part of an api2/multi request: the outer request's headers, its own path and query. */
        Request(Request outer, String target) {
            this.server = outer.server;
            this.exchange = outer.exchange;
            this.method = "GET";
            this.uri = target;
            int q = target.indexOf('?');
            this.path = normalise(q < 0 ? target : target.substring(0, q));
            parseQuery(q < 0 ? null : target.substring(q + 1), params);
        }

        /** A parameter from query, form or a text part; null when absent. */
        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String dflt) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? dflt : v;
        }

        public int intParam(String name, int dflt) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? dflt : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** A parameter that must be there: else a Fail "error.request.param". */
        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new Fail("10002", "missing parameter " + name);
            return v;
        }

        /** Value of {name} in the registered path. */
        public String path(String name) {
            return pathVars.get(name);
        }

        /** An uploaded file part by field name, or null. */
        public byte[] file(String name) {
            return files.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The user named by Basic auth, or null when anonymous or wrong. */
        public State.User optUser() {
            String h = header("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
            String s;
            try {
                s = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
            return server.state.authenticate(s);
        }

        /**
         * The signed-in user. No Authorization header, or credentials that match no user (a
         * login that no longer holds): 401 with a Basic challenge. An empty header (the Retrofit
         * layer before log-in): Fail "not signed in".
         */
        public State.User user() {
            String h = header("Authorization");
            State.User u = optUser();
            if (u != null) return u;
            if (h == null || !h.trim().isEmpty()) throw new Challenge();
            throw new Fail("error.user.auth_failed", "not signed in");
        }

        public void send(int status, String contentType, byte[] body) throws IOException {
            if (sent) return;
            sent = true;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(body);
            }
        }

        private static void parseQuery(String q, Map<String, String> into) {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String type, byte[] body) {
            String boundary = null;
            for (String p : type.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = p.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) return;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + 4;
                int dataEnd = next - 2; // CRLF before the delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null || head.toLowerCase(Locale.ROOT).contains("content-type: application/octet")
                            || head.toLowerCase(Locale.ROOT).contains("content-type: image")) {
                        files.put(name, data);
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    // ---- finding the parts' endpoint classes ----

    private static List<Endpoints> findEndpoints() throws Exception {
        java.util.Set<String> names = new java.util.TreeSet<>(); // a class loader may list a folder twice
        ClassLoader cl = StandIn.class.getClassLoader();
        Enumeration<URL> urls = cl.getResources("standin");
        while (urls.hasMoreElements()) {
            URL u = urls.nextElement();
            if ("file".equals(u.getProtocol())) {
                File[] fs = new File(u.toURI()).listFiles();
                if (fs == null) continue;
                for (File f : fs) {
                    if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                        names.add("standin." + f.getName().replace(".class", ""));
                    }
                }
            } else if ("jar".equals(u.getProtocol())) {
                Enumeration<JarEntry> es = ((JarURLConnection) u.openConnection()).getJarFile().entries();
                while (es.hasMoreElements()) {
                    String n = es.nextElement().getName();
                    if (n.startsWith("standin/") && n.endsWith(".class") && !n.contains("$")
                            && n.indexOf('/', 8) < 0) {
                        names.add(n.replace('/', '.').replace(".class", ""));
                    }
                }
            }
        }
        List<Endpoints> out = new ArrayList<>();
        for (String n : names) {
            Class<?> c = Class.forName(n, true, cl);
            if (Endpoints.class.isAssignableFrom(c) && !c.isInterface()
                    && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                out.add((Endpoints) c.getDeclaredConstructor().newInstance());
            }
        }
        return out;
    }
}
