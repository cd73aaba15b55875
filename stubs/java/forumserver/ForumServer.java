/*
 * STAND-IN: a small replacement for the forum's own server, which can't be had. It answers the API host
 * (api.sns.forum.example and its qa/pre variants), the H5 help pages, plain image GETs and the object store
 * that /user/sts/getToken hands out, all on one port (80 in runs and tests). State lives in memory and starts
 * from stubs/seed.json (or the file named by the system property "forumserver.seed") on every start; run alone
 * with the property "forumserver.journal" (a file), it replays that file's API calls and uploads first and adds
 * its own to it. The properties "forumserver.latest" and "forumserver.lowest" set the app versions (see Store).
 * Seed users: uid 10001..10026 with token "tok-<uid>" and SDK openid "oid-<uid>"; /user/sdk-login/new with any
 * other openid makes a new user (uid 20001..90000 from the openid, no nickname yet, token "tok-<uid>").
 * Uploads: /user/sts/getToken hands out Endpoint http://oss.forum.example and Bucket forum-img; PUTs in any
 * addressing style are kept (in memory, and in the journal) and served back at
 * http://forum-img.oss.forum.example/<Dir>/<file>.
 * Other image paths get a plain PNG.
 * Run alone: java -cp <classes>:<fastjson.jar> forumserver.ForumServer [port, default 80]
 */
package forumserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Clock;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ForumServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Routes routes;
    private final Store store;
    /** Uploaded objects by key ("/Dir/file"), whatever style the object-store client used for the PUT. */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Where the start command keeps the API calls that answered ok and the uploads (null in tests). */
    private String journal;

    private ForumServer(int port, JSONObject seed) throws IOException {
        this.store = new Store(seed);
        this.routes = new Routes(store);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        this.pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Binds 127.0.0.1:port and serves a fresh state loaded from the seed file. */
    public static ForumServer start(int port) {
        try {
            String file = System.getProperty("forumserver.seed", "stubs/seed.json");
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return new ForumServer(port, JSON.parseObject(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        ForumServer server = start(port);
        // The start command keeps the state across its starts: the API calls of earlier runs are replayed, new ones kept.
        String journal = System.getProperty("forumserver.journal");
        synchronized (server.routes) {
            if (journal != null && Files.exists(Paths.get(journal))) {
                Store.lastStamp = 0;
                for (String line : Files.readAllLines(Paths.get(journal), StandardCharsets.UTF_8)) {
                    JSONObject call = JSON.parseObject(line);
                    if (call.containsKey("put")) {
                        server.objects.put(call.getString("put"), call.getBytes("body"));
                        continue;
                    }
                    Store.clock = Clock.fixed(Instant.ofEpochMilli(call.getLongValue("time")), Store.ZONE);
                    server.routes.answer(call.getString("path"), call.getObject("params", Map.class));
                }
                Store.clock = Clock.system(Store.ZONE);
            }
            server.journal = journal;
        }
        System.out.println("forum stand-in server on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("PUT")) {
                String key = objectKey(ex.getRequestURI().getPath());
                synchronized (routes) {
                    objects.put(key, body);
                    keep(Routes.data("put", key, "body", body));
                }
                ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            byte[] obj = objects.get(objectKey(ex.getRequestURI().getPath().replaceFirst("-[lh]$", "")));   // an image style ("-l") names the same object
            if (obj != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", obj);
                return;
            }
            if (routes.has(path) && !host.startsWith("img.") && !host.contains("h5.")) {
                Map<String, String> params = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.contains("form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                JSONObject answer;
                synchronized (routes) {
                    answer = routes.answer(path, params);
                    if ("ok".equals(answer.getString("status"))) {
                        keep(Routes.data("time", Instant.now().toEpochMilli(), "path", path, "params", params));
                    }
                }
                byte[] out = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", out);
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif|webp)(-[lh])?$")) {
                send(ex, 200, "image/png", placeholderPng(path));
            } else if (host.contains("h5.") || path.startsWith("/help/") || path.startsWith("/forum/fate/")) {
                String[] page = H5_PAGES.getOrDefault(path, path.startsWith("/activity/")
                        ? new String[] {"社区活动", "活动 " + path.substring(10) + " 的详情与参与方式。"} : new String[] {path, "论坛帮助页面"});
                String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
                String token = cookie.replaceAll("(^|.*;\\s*)IXTANIA_TOKEN=([^;]*).*|.*", "$2");
                JSONObject me;
                synchronized (routes) {
                    me = store.userByToken(token);
                }
                String html = "<html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h3>" + page[0]
                        + "</h3><p>" + page[1] + "</p><p>" + (me == null ? "未登录" : "已登录：" + me.getString("nickname")) + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds a line to the journal, if there is one (an upload's body goes as base64). */
    private void keep(JSONObject line) throws IOException {
        if (journal != null) {
            Files.write(Paths.get(journal), (JSON.toJSONString(line) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** The H5 pages the app opens (help pages, privacy, the fate page): title and text. */
    private static final Map<String, String[]> H5_PAGES = Map.of(
            "/help/helpexplain", new String[] {"帮助说明", "公会的创建、加入与管理，以及社区各项功能的用法。"},
            "/help/pointrule", new String[] {"积分规则", "发帖、回复、每日签到和完成新手任务可得积分，积分可兑换礼包。"},
            "/help/gradeexplain", new String[] {"公会等级说明", "公会繁荣度达到要求即可升级，等级越高，成员上限越多。"},
            "/help/privacy", new String[] {"隐私协议", "社区只收集登录和发帖所需的信息，不向第三方提供你的个人信息。"},
            "/forum/fate/main", new String[] {"老黄历", "宜：签到、发帖、组队下副本；忌：熬夜。"});

    /** Path-style PUTs ("/bucket/Dir/file") and virtual-host ones ("/Dir/file") land on the same key. */
    private static String objectKey(String path) {
        String bucket = "/" + Store.BUCKET + "/";
        return path.startsWith(bucket) ? path.substring(bucket.length() - 1) : path;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A plain 96x96 square whose colour follows the path, for seed images (avatars, banners, covers). */
    private static byte[] placeholderPng(String path) throws IOException {
        int size = 96, rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2);
        chunk(png, "IHDR", ihdr.array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
