// Backend stand-in: stands in for the app's HTTP JSON backend (http://<host>.example:8080/api/...).
// The core: the server, the routing table, parameter parsing (query, form, multipart), the envelope,
// users and sessions, SMS codes and the seed data. The controllers live in the *Api files beside it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    /** A route: answers the data of the envelope, or throws {@link Fail}. */
    interface Api {
        Object handle(Req r) throws Exception;
    }

    /** A failure answer: ret (1 = failure, 2 = not signed in) and the message shown to the user. */
    static class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** What a route answers when it has more to say than the data: a message and extra top-level keys. */
    static class Answer {
        final String msg;
        final Object data;
        final Map<String, Object> extra = new HashMap<>();

        Answer(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /** A signed-up user and everything the app writes about them. */
    static class User {
        int id;
        String phone, password, name, facePath = "";
        int gender, provinceId, cityId, subjectId, educationId, remaining, target;
        final Set<Integer> collectedQuestions = new LinkedHashSet<>();
        final Set<Integer> collectedNews = new LinkedHashSet<>();
        final Set<Integer> likedNews = new LinkedHashSet<>();
        final Set<String> likedArticles = new LinkedHashSet<>();
        final Set<String> verifiedPhones = new LinkedHashSet<>();
        final List<JSONObject> reports = new ArrayList<>();
        final List<JSONObject> ledger = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
    }

    /** One request: path, merged parameters, uploaded files and the session's user (if any). */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        User user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        /** An int parameter; "", "null" and unparsable values read as def. */
        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user, or a ret 2 answer. */
        User user() {
            if (user == null) throw new Fail(2, "请先登录");
            return user;
        }
    }

    static final String IMG_BASE = "http://img.prep-app.example:8080";
    static final SecureRandom RANDOM = new SecureRandom();

    static final Map<String, Api> ROUTES = new HashMap<>();
    static JSONObject DATA;
    static final List<User> USERS = new ArrayList<>();
    static final Map<String, User> SESSIONS = new HashMap<>();
    static final Map<String, String> BIZ_IDS = new HashMap<>();    // BizId -> phone
    static final Map<String, byte[]> UPLOADS = new HashMap<>();

    /**
     * Starts the stand-in once per JVM, points the JVM's HTTP proxy at it and answers its port. The port (and the
     * SMS codes) live in System properties, which every class loader sees (Robolectric may load this class twice).
     */
    public static synchronized int start() {
        if (System.getProperty("backend.port") != null) return Integer.parseInt(System.getProperty("backend.port"));
        int port;
        try {
            DATA = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/backend/data.json").toPath()),
                    StandardCharsets.UTF_8));
            UsersApi.register(ROUTES);
            QuestionsApi.register(ROUTES);
            ConsultationApi.register(ROUTES);
            CatalogApi.register(ROUTES);
            MiscApi.register(ROUTES);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", BackendServer::serve);
            // Started from a daemon thread so that the server's own threads are daemons and never keep the JVM alive.
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            port = server.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("backend.port", String.valueOf(port));
        return port;
    }

    /** The last SMS code sent to a phone (for tests), or null. */
    public static String lastCode(String phone) {
        return System.getProperty("backend.code." + phone);
    }

    static void setCode(String phone, String code) {
        if (code == null) System.clearProperty("backend.code." + phone);
        else System.setProperty("backend.code." + phone, code);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/upload/") || path.startsWith("/static/")) {
                serveImage(ex, path);
                return;
            }
            Api api = ROUTES.get(path);
            if (api == null) {
                String body = new JSONObject().put("ret", 1).put("msg", "接口不存在：" + path).put("data", new JSONObject()).toString();
                send(ex, 404, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            parseBody(ex, r);
            JSONObject out = new JSONObject();
            synchronized (BackendServer.class) {
                r.user = SESSIONS.get(r.s("sessionId"));
                try {
                    Object res = api.handle(r);
                    Answer a = res instanceof Answer ? (Answer) res : new Answer("操作成功", res);
                    out.put("ret", 0).put("msg", a.msg).put("data", a.data == null ? new JSONObject() : a.data);
                    for (Map.Entry<String, Object> e : a.extra.entrySet()) out.put(e.getKey(), e.getValue());
                } catch (Fail f) {
                    out.put("ret", f.ret).put("msg", f.getMessage()).put("data", new JSONObject());
                }
            }
            send(ex, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** /upload/<name> serves an uploaded photo; /static/<name>.png a plain coloured picture for the seed thumbnails. */
    private static void serveImage(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] bytes;
        synchronized (BackendServer.class) {
            bytes = UPLOADS.get(name);
        }
        if (path.startsWith("/static/")) {
            BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
            for (int y = 0; y < 160; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            bytes = bos.toByteArray();
        }
        if (bytes == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        }
    }

    /** Splits a multipart body at the boundary; parts with a filename go to files, the others to params. */
    private static void parseMultipart(byte[] body, byte[] boundary, Req r) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the boundary
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = headerAttr(head, "name");
            if (name != null) {
                if (headerAttr(head, "filename") != null) r.files.put(name, content);
                else r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        Matcher m = Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers shared by the controllers ----

    static Answer answer(String msg, Object data) {
        return new Answer(msg, data);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String newSession(User u) {
        String id = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(id, u);
        return id;
    }

    static User userByPhone(String phone) {
        for (User u : USERS) if (u.phone.equals(phone)) return u;
        return null;
    }

    static String saveUpload(String name, byte[] bytes) {
        UPLOADS.put(name, bytes);
        return IMG_BASE + "/upload/" + name;
    }

    /** Checks an SMS code sent to phone; a BizId, when sent, must be the one handed out for that phone. */
    static void checkCode(String phone, String codeId, String code) {
        String expected = lastCode(phone);
        if (expected == null || !expected.equals(code) || (!codeId.isEmpty() && !phone.equals(BIZ_IDS.get(codeId))))
            throw new Fail(1, "验证码错误");
    }

    static String sixDigits() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    /** The page of a list that pageNum (1-based) and pageSize ask for; all of it when pageNum is missing. */
    static JSONArray page(List<JSONObject> rows, Req r) {
        JSONArray out = new JSONArray();
        int size = r.i("pageSize", 0), num = r.i("pageNum", 0);
        int from = num > 0 && size > 0 ? (num - 1) * size : 0;
        int to = num > 0 && size > 0 ? Math.min(rows.size(), from + size) : rows.size();
        for (int i = from; i < to; i++) out.put(rows.get(i));
        return out;
    }

    static List<JSONObject> list(String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = DATA.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONObject byId(String key, int id) {
        for (JSONObject o : list(key)) if (o.optInt("Id") == id) return o;
        return null;
    }

    /** A filter parameter matches a row when it is empty or 0, when the row has no value, or when they agree. */
    static boolean matches(Req r, String param, JSONObject row, String field) {
        int want = r.i(param, 0);
        int have = row.optInt(field, 0);
        return want == 0 || have == 0 || want == have;
    }
}
