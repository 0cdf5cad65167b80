// Stand-in for the vendor's cloud backend (the https://*.example API hosts the app talks to through HttpUtil):
// an in-memory HTTP server on 127.0.0.1 that answers the app's /api/..., /factory/... paths, its media and FAQ pages.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    /** One API path: turns a request into the envelope's result, or throws {@link Fail}. */
    interface Handler {
        Object handle(Req r);
    }

    /** A non-200 answer: {"code":code,"message":message}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, Handler> routes = new HashMap<>();
    final Random random = new Random();
    private long seq = 1000;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    // ---- in-memory state ----
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<Long, Home> homes = new LinkedHashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<String, Dev> devices = new LinkedHashMap<>();
    final Map<Long, Msg> messages = new LinkedHashMap<>();
    final List<Map<String, Object>> pidRules = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Lamp tasks, alarm clocks and notes: rows with "kind" and "deviceNo". */
    final Map<Long, Map<String, Object>> records = new LinkedHashMap<>();
    final Services.State svc = new Services.State();
    /** The device status push (WebSocket), started by the first {@link #wsUrl()}. */
    Push push;

    static final class User {
        long tid;
        String loginName, password, phone = "", countryCode = "", openId, pushId, remark, qrcode;
        int loginType, noticeMode = 1, notice = 1;
    }

    static final class Code {
        String code;
        int type;
        long at;
    }

    static final class Home {
        long tid, adminId;
        String name;
        final List<Long> members = new ArrayList<>();
    }

    static final class Room {
        long tid, homeId;
        String name, imageName;
        int defaultRoom;
    }

    static final class Dev {
        long tid;
        String deviceNo, uid, defaultPwd, password, pid, version, deviceName, iccid;
        int type;
        Long adminId;
        long roomId;
        /** user id -> permissions as a JSON array string. */
        final Map<Long, String> shares = new LinkedHashMap<>();
        /** The DeviceDetailVo settings the app uploads and reads back. */
        final Map<String, Object> detail = new LinkedHashMap<>();
    }

    static final class Msg {
        long tid, userId, createDate;
        String deviceNo, title, content, attach, attachType, snapshot, remark;
        int type, alarmType, answer, read, during, event;
    }

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        Users.install(this);
        Devices.install(this);
        Services.install(this);
        Lamps.install(this);
        http.start();
    }

    public static CloudServer start(int port) {
        try {
            return new CloudServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        synchronized (this) {
            try {
                if (push != null) push.stop(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("cloud stand-in listening on " + s.baseUrl());
    }

    /** The push id and remark (phone brand) the user's last login or /api/user/update/push sent; null if no such user. */
    public synchronized String[] pushIdOf(String loginName) {
        User u = userByName(loginName);
        return u == null ? null : new String[]{u.pushId, u.remark};
    }

    /** The base of the device status push (ws://127.0.0.1:port; the app's system property ws.server), started on first use. */
    public synchronized String wsUrl() {
        if (push == null) push = new Push();
        return "ws://127.0.0.1:" + push.getPort();
    }

    /** Pushes a device's status message to the app's sockets of that device, if any are open. */
    synchronized void push(String deviceNo, String message) {
        if (push != null) push.send(deviceNo, message);
    }

    // ---- hooks for tests ----

    /** The alarm clocks ("alarm"), notes ("note") or lamp timed tasks ("lamp") the backend holds for a device (copies). */
    public synchronized List<Map<String, Object>> records(String kind, String deviceNo) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : records.values()) if (kind.equals(m.get("kind")) && deviceNo.equals(m.get("deviceNo"))) out.add(new LinkedHashMap<>(m));
        return out;
    }

    /** The last verification code issued for a login name (phone or e-mail), or null. */
    public synchronized String lastCode(String loginName) {
        return lastCodes.get(loginName);
    }

    /** Creates an account as /api/user/register would (with its default home), returns the user id. */
    public synchronized long addUser(String loginName, String password) {
        return Users.createUser(this, loginName, password, loginName.contains("@") ? 1 : 0, "").tid;
    }

    /** The token a login of this user hands out (logs the user in). */
    public synchronized String tokenFor(long userId) {
        return Users.newToken(this, userId);
    }

    /** A device as it leaves the factory: known by serial, with its P2P UID and default password. */
    public synchronized void addFactoryDevice(String serial, String uid, String password, int type) {
        Devices.factory(this, serial, uid, password, type, "00002108", null);
    }

    /** The device's cloud-side record as the app would read it from /api/device/info (null if unknown). */
    public synchronized Map<String, Object> deviceInfo(String serial) {
        Dev d = devices.get(serial);
        return d == null ? null : Devices.detail(this, d);
    }

    /** A device event: one message for every user who sees the device; returns the message ids. */
    public synchronized List<Long> pushMessage(String deviceNo, int type, int alarmType, String title, String attachType) {
        return Devices.push(this, devices.get(deviceNo), type, alarmType, title, title, attachType);
    }

    /** A recording the device uploaded to cloud storage; -1 when the device has no active storage service. */
    public synchronized long addCloudVideo(String deviceNo, long startMillis, int lengthSeconds, int mode) {
        return Services.upload(this, deviceNo, startMillis, lengthSeconds, mode);
    }

    /** The payment provider's notification for an order /api/cloud/pay created; false if no such order. */
    public synchronized boolean markOrderPaid(String orderNo) {
        return Services.paid(this, orderNo);
    }

    /** The order number of the last /api/cloud/pay call, or null. */
    public synchronized String lastOrderNo() {
        return Services.lastOrder(this);
    }

    /** The feedback /api/feed/save stored: rows with userId, content, contact, images (count), createDate. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Issues a CD key worth one plan of the catalogue (tid from /api/cloud/list or /api/cloud/detection/list). */
    public synchronized void addCdKey(String key, long planTid) {
        Services.cdKey(this, key, planTid);
    }

    // ---- plumbing ----

    synchronized long nextId() {
        return ++seq;
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null) throw new Fail(1003, "user does not exist");
        return u;
    }

    User userByName(String loginName) {
        if (loginName == null) return null;
        for (User u : users.values()) {
            if (loginName.equalsIgnoreCase(u.loginName) || loginName.equals(u.phone) && !u.phone.isEmpty()) return u;
        }
        return null;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            Handler h = routes.get(path);
            if (h == null && path.startsWith("/api/device/user/")) h = routes.get("/api/device/user/");
            if (h == null && Media.serve(this, ex, path)) return;
            if (h == null) {
                reply(ex, 404, "application/json", GSON.toJson(envelope(404, "no such path: " + path, null)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(this, ex, path, body);
            Map<String, Object> env;
            synchronized (this) {
                try {
                    env = envelope(200, "success", h.handle(r));
                } catch (Fail f) {
                    env = envelope(f.code, f.getMessage(), null);
                }
            }
            reply(ex, 200, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, "application/json", GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> envelope(int code, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("result", result);
        return m;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Builds a JSON-ready map from key/value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One request: parameters from the JSON body, form body and query string; the user from the "token" header. */
    static final class Req {
        final CloudServer s;
        final String path;
        final Map<String, JsonElement> p = new HashMap<>();
        private final String token;

        Req(CloudServer s, HttpExchange ex, String path, byte[] body) {
            this.s = s;
            this.path = path;
            token = ex.getRequestHeaders().getFirst("token");
            form(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue());
                }
            } else {
                form(text);
            }
        }

        private void form(String q) {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                try {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        new JsonPrimitive(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")));
                } catch (IOException ignored) {
                    // UTF-8 is always there
                }
            }
        }

        boolean has(String k) {
            JsonElement e = p.get(k);
            return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
        }

        String str(String k) {
            JsonElement e = p.get(k);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String k) {
            if (!has(k)) throw new Fail(400, "missing parameter " + k);
            return str(k);
        }

        long lng(String k, long def) {
            try {
                return has(k) ? (long) Double.parseDouble(str(k)) : def;
            } catch (NumberFormatException e) {
                throw new Fail(400, "bad number for " + k);
            }
        }

        int num(String k, int def) {
            return (int) lng(k, def);
        }

        long id(String k) {
            need(k);
            return lng(k, 0);
        }

        /** A JSONArray parameter: a JSON array, its string form, or an object wrapping one array (a serialized JSONArray). */
        JsonArray arr(String k) {
            JsonElement e = p.get(k);
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) {
                String t = e.getAsString().trim();
                if (!t.startsWith("[")) return null;
                e = new JsonParser().parse(t);
            }
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : ((JsonObject) e).entrySet()) {
                    if (f.getValue().isJsonArray()) return f.getValue().getAsJsonArray();
                }
                return null;
            }
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        }

        int[] ints(String k) {
            JsonArray a = arr(k);
            if (a == null) return null;
            int[] out = new int[a.size()];
            for (int i = 0; i < out.length; i++) out[i] = (int) Double.parseDouble(a.get(i).getAsString());
            return out;
        }

        /** The caller: the token's user (401 for an unknown token), else the userId or loginName parameter. */
        User user() {
            User u;
            if (token != null && !token.isEmpty()) {
                u = s.users.get(s.tokens.get(token));
            } else {
                u = has("userId") ? s.users.get(lng("userId", 0)) : null;
                if (u == null) u = s.userByName(str("loginName"));
            }
            if (u == null) throw new Fail(401, "please log in");
            return u;
        }

        String token() {
            return token;
        }
    }
}
