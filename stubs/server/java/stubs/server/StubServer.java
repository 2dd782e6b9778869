// Stand-in for the site's servers (SSO /sso, site /frs with its /api and /files, /jms/amq, /webgis, update check) on loopback.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * One loopback HTTP server holding users (from server-data.json), sessions, the HAL store, shared files, message
 * queues and GIS layers. Java API: {@code String base = new StubServer().start(0); ... stop();}. The SSO base is
 * {@code base + "/sso"} (meta-data single.sign.on.server); its one website is {@code base + "/"}, so the site is
 * {@code base + "/frs"}.
 */
public class StubServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final String COOKIE = "JSESSIONID";

    final Map<String, Object> data;
    final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, String> captchas = new ConcurrentHashMap<>();
    final Mns mns = new Mns();
    final HalStore api = new HalStore(this);
    final WebGis gis = new WebGis(this);
    SharedFiles files;
    HttpServer server;
    ExecutorService pool;
    String base = "http://localhost";

    public StubServer() throws IOException {
        this(loadData());
    }

    @SuppressWarnings("unchecked")
    public StubServer(Map<String, Object> data) {
        this.data = data;
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            users.put((String) u.get("username"), new LinkedHashMap<>(u));
        }
        Map<String, List<Map<String, Object>>> rows = (Map<String, List<Map<String, Object>>>) data.get("data");
        if (rows != null) rows.forEach((res, list) -> list.forEach(row -> api.write(res, null, row, false, null)));
    }

    /** Reads -Dstub.server.data=<file>, else the classpath resource /server-data.json, else stubs/server/resources/. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> loadData() throws IOException {
        String file = System.getProperty("stub.server.data");
        if (file != null) return JSON.readValue(Paths.get(file).toFile(), Map.class);
        try (InputStream in = StubServer.class.getResourceAsStream("/server-data.json")) {
            if (in != null) return JSON.readValue(in, Map.class);
        }
        return JSON.readValue(Paths.get("stubs/server/resources/server-data.json").toFile(), Map.class);
    }

    /** Starts on loopback (port 0 = any free port) and returns the base URL, http://localhost:<port>. */
    public synchronized String start(int port) throws IOException {
        files = new SharedFiles(Files.createTempDirectory("stub-server-files"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() throws IOException {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        SharedFiles.delete(files.root);
        server = null;
    }

    public String getBaseUrl() {
        return base;
    }

    /** Queues a message (a JSON text) for every listener of the destination, e.g. "topic://SystemMessage". */
    public void publish(String destination, String message) {
        mns.publish(destination, message);
    }

    /** How many listeners are registered on the destination. */
    public int listeners(String destination) {
        return mns.count(destination);
    }

    /** Stores a record under /frs/api/<res> as the given user would (null: no user, no log row); returns it. */
    public Map<String, Object> put(String res, Map<String, Object> record, String username) {
        return api.write(res, null, record, record.get("id") != null && api.get(res, String.valueOf(record.get("id"))) != null,
                username == null ? null : new Req(this, username));
    }

    /** Copies of the records stored under /frs/api/<res>. */
    public List<Map<String, Object>> records(String res) {
        return api.rows(res);
    }

    /** The stored blob of /frs/api/<res>/blob/<id>/<field>, or null. */
    public byte[] blob(String res, String id, String field) {
        return api.blobs.get(res + "/" + id + "/" + field);
    }

    /** The reset code last "sent by SMS" to the phone through POST /sso/password/reset. */
    public String captcha(String phone) {
        return captchas.get(phone);
    }

    String workspace() {
        return (String) data.get("workspace");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(this, ex);
            List<String> s = r.seg;
            String top = s.isEmpty() ? "" : s.get(0);
            List<String> rest = s.subList(Math.min(1, s.size()), s.size());
            if (top.equals("sso")) sso(r, String.join("/", rest));
            else if (top.equals("frs") && !rest.isEmpty() && rest.get(0).equals("api")) api.handle(r, rest.subList(1, rest.size()));
            else if (top.equals("frs") && !rest.isEmpty() && rest.get(0).equals("files")) files.handle(r, rest.subList(1, rest.size()));
            else if (top.equals("frs")) site(r, String.join("/", rest));
            else if (String.join("/", s).equals("jms/amq")) mns.handle(r);
            else if (top.equals("webgis")) gis.handle(r, rest);
            else if (String.join("/", s).equals("android/appupdater")) updates(r);
            else throw new Fail(404, "no such path " + ex.getRequestURI());
        } catch (Fail f) {
            if (f.status == 302) ex.getResponseHeaders().set("Location", f.getMessage());
            json(ex, f.status, Map.of("status", f.status, "error", f.getMessage()));
        } catch (Exception e) {
            json(ex, 500, Map.of("status", 500, "error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    void sso(Req r, String path) throws IOException {
        switch (r.method + " " + path) {
            case "POST login": {
                Map<String, Object> u = users.get(String.valueOf(r.p("username")));
                if (u == null || !u.get("password").equals(r.p("password"))) throw new Fail(302, "/sso/login?error");
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, (String) u.get("username"));
                r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
                r.json(200, userMap(u));
                return;
            }
            case "GET login": // where a failed login's 302 leads when the client follows it
                throw new Fail(400, "bad credentials: log in with POST");
            case "GET security/me":
                r.json(200, userMap(r.needUser()));
                return;
            case "GET security/me/websites":
                r.needUser();
                r.json(200, List.of(Map.of("url", base + "/", "label", data.get("websiteLabel"))));
                return;
            case "GET security/heartbeat":
                r.json(200, Map.of("alive", true, "username", r.needUser().get("username")));
                return;
            case "GET logout":
                String sid = r.cookie();
                r.json(200, Map.of("logout", sid != null && sessions.remove(sid) != null));
                return;
            case "POST password/reset": { // the app sends the phone as username; first no code, then the code, then it and the password
                String given = String.valueOf(r.p("username"));
                Map<String, Object> u = users.values().stream().filter(x -> given.equals(x.get("phone"))).findFirst().orElse(users.get(given));
                if (u == null) throw new Fail(400, "unknown phone or account");
                String phone = String.valueOf(u.get("phone"));
                if (r.p("captcha") == null) {
                    captchas.put(phone, String.format("%06d", new Random().nextInt(1000000)));
                    System.out.println("SMS to " + phone + ": password reset code " + captchas.get(phone)); // this host is the user's phone
                    r.json(200, Map.of("sent", phone));
                    return;
                }
                if (!r.p("captcha").equals(captchas.get(phone))) throw new Fail(400, "phone or code wrong");
                if (r.p("password") == null) {
                    r.json(200, Map.of("verified", true));
                    return;
                }
                captchas.remove(phone);
                u.put("password", r.p("password"));
                r.json(200, Map.of("reset", true));
                return;
            }
            case "POST security/me/password": {
                Map<String, Object> u = r.needUser();
                if (!u.get("password").equals(r.p("original")) || r.p("password") == null) throw new Fail(400, "original password wrong");
                u.put("password", r.p("password"));
                r.json(200, Map.of("changed", true));
                return;
            }
            default:
                throw new Fail(404, "no such SSO path " + path);
        }
    }

    void site(Req r, String path) throws IOException {
        switch (r.method + " " + path) {
            case "GET ":
                r.json(200, Map.of("name", "frs", "label", data.get("websiteLabel"), "websites",
                        List.of(Map.of("name", workspace(), "label", data.get("websiteLabel"), "url", base + "/frs"))));
                return;
            case "GET login":
            case "GET security/me":
                r.json(200, userMap(r.needUser()));
                return;
            case "GET security/heartbeat":
                r.json(200, Map.of("alive", true, "username", r.needUser().get("username")));
                return;
            case "GET logout":
                if (r.p("targetUrl") != null) throw new Fail(302, r.p("targetUrl"));
                String sid = r.cookie();
                r.json(200, Map.of("logout", sid != null && sessions.remove(sid) != null));
                return;
            default:
                throw new Fail(404, "no such site path " + path);
        }
    }

    @SuppressWarnings("unchecked")
    void updates(Req r) throws IOException {
        List<String> lines = ((Map<String, List<String>>) data.get("updates")).get(String.valueOf(r.p("code")));
        if (lines == null) throw new Fail(404, "no updates for " + r.p("code"));
        String text = lines.stream().map(l -> l.replace("{base}", base)).collect(Collectors.joining("\n", "", "\n"));
        r.send(200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> userMap(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("password");
        m.putIfAbsent("signature", u.get("user"));
        m.putIfAbsent("signatory", u.get("label"));
        return m;
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(body));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An HTTP error answered as a JSON body with this status (302: the message is the Location). */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method (X-HTTP-Method-Override honoured), decoded path segments, query + form + multipart fields. */
    static class Req {
        final StubServer srv;
        final HttpExchange ex;
        final String method;
        final List<String> seg;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final String username;
        byte[] body = new byte[0];

        Req(StubServer srv, String username) {
            this.srv = srv;
            this.ex = null;
            this.method = "POST";
            this.seg = List.of();
            this.username = username;
        }

        Req(StubServer srv, HttpExchange ex) throws IOException {
            this.srv = srv;
            this.ex = ex;
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = (override != null ? override : ex.getRequestMethod()).toUpperCase();
            seg = Arrays.stream(ex.getRequestURI().getRawPath().split("/")).filter(x -> !x.isEmpty())
                    .map(x -> URLDecoder.decode(x, StandardCharsets.UTF_8)).collect(Collectors.toList());
            parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
            else if (type.startsWith("multipart/")) parseMultipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            String sid = cookie();
            username = sid == null ? null : srv.sessions.get(sid);
        }

        void parseForm(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        void parseMultipart(String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2, next = indexOf(body, sep, start);
                if (next < 0 || start > body.length) break;
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
                String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (headers.matches("(?s).*\\bfilename=\".*")) {
                    files.put(name, content);
                    fileNames.put(name, headers.replaceAll("(?s).*\\bfilename=\"([^\"]*)\".*", "$1"));
                } else {
                    params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }

        String cookie() {
            List<String> hs = ex == null ? null : ex.getRequestHeaders().get("Cookie");
            if (hs != null) for (String h : hs) for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
            return null;
        }

        /** First value of a query/form field. */
        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** First value of a field whose name matches ignoring case (WMS). */
        String pi(String name) {
            return params.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(e -> e.getValue().get(0)).findFirst().orElse(null);
        }

        List<String> all(String name) {
            return params.getOrDefault(name, List.of());
        }

        Map<String, Object> user() {
            return username == null ? null : srv.users.get(username);
        }

        Map<String, Object> needUser() {
            Map<String, Object> u = user();
            if (u == null) throw new Fail(401, "not logged in");
            return u;
        }

        /** 403 unless the user's resources hold "<res>" or "<res>.<METHOD>". */
        void allow(String res) {
            Collection<?> rs = (Collection<?>) needUser().getOrDefault("resources", List.of());
            if (!rs.contains(res) && !rs.contains(res + "." + method)) throw new Fail(403, "no access to " + res + "." + method);
        }

        String address() {
            return ex == null ? "" : ex.getRemoteAddress().getAddress().getHostAddress();
        }

        void json(int status, Object o) throws IOException {
            StubServer.json(ex, status, o);
        }

        void send(int status, String type, byte[] b) throws IOException {
            StubServer.send(ex, status, type, b);
        }
    }

    /** README start command: java ... stubs.server.StubServer [port]; prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer();
        String base = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + base + " (single.sign.on.server=" + base + "/sso)");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.stop();
            } catch (IOException ignored) {
            }
        }));
        Thread.currentThread().join();
    }
}
