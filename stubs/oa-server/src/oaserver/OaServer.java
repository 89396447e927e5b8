package oaserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the OA backend the app talks to (its real server can't be had): a small working server on
 * 127.0.0.1, state in memory seeded from stubs/oa-server/data/ (or the directory named by the system
 * property {@code oaserver.data}).
 * <ul>
 * <li>{@code POST /interface/mobile.do?action=<x>}: form fields method, params (DES "DES_KEY0", Base64),
 * OS, VER, devId, account, vkey; dispatched by action and method to the modules' handlers; a method that
 * needs a session gets sid 3 without a live account + vkey.</li>
 * <li>{@code POST /interface/att.ht?action=fileUpload}: multipart upload, answered with a common.KUpload;
 * the file is then served at web/att_&lt;pk&gt;.</li>
 * <li>{@code GET /interface/web/<path>}: files under data/web/, and the pages the modules draw from their
 * data ({@link #servePage}).</li>
 * </ul>
 */
public class OaServer {

    private static final String DATA_PROPERTY = "oaserver.data";
    private static final String DEFAULT_DATA = "stubs/oa-server/data";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Registry registry = new Registry();
    private final OaData data;
    private final Users users;
    private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    private int nextUploadPk = 100001;
    private Clock clock = Clock.systemDefaultZone();

    /** An uploaded file. */
    public static class Upload {
        public String pk;
        public String name;
        public String ext;
        public String contentType;
        public String account;
        public String systemTag;
        public byte[] bytes;
    }

    private OaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        data = new OaData(new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)), "http://127.0.0.1:"
                + http.getAddress().getPort() + "/interface/");
        users = new Users(data);
        registerModules();
        http.createContext("/interface/mobile.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveMobile(ex);
            }
        });
        http.createContext("/interface/att.ht", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveUpload(ex);
            }
        });
        http.createContext("/interface/web/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveWeb(ex);
            }
        });
    }

    /** One line per module. */
    private void registerModules() {
        new CommonModule(this).register(registry);
        new DirectoryModule(this).register(registry);
        new ContactsModule(this).register(registry);
        new AccountModule(this).register(registry);
        new AttendanceModule(this).register(registry);
        new NewsModule(this).register(registry);
        new MeetingModule(this).register(registry);
        new FaqModule(this).register(registry);
        new PushModule(this).register(registry);
        new BpmModule(this).register(registry);
        new EhrModule(this).register(registry);
        new WebModule(this).register(registry);
        new DailyPlmModule(this).register(registry);
        new DailySaleModule(this).register(registry);
        new PsmsModule(this).register(registry);
        new MealModule(this).register(registry);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static OaServer start(int port) throws IOException {
        OaServer server = new OaServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/interface/", the app's SERVER_IP form. */
    public String getBaseUrl() {
        return data.getBaseUrl();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last check code "sent by SMS" to the account (GetCheckCode), or null. */
    public String lastCheckCode(String account) {
        return users.lastCheckCode(account);
    }

    /** The time the server goes by where a rule depends on the hour (the dinner orders); tests set it. */
    public Clock getClock() {
        return clock;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public OaData getData() {
        return data;
    }

    public Users getUsers() {
        return users;
    }

    /** Serves paths under /interface/&lt;path&gt; outside mobile.do (a module's web pages). */
    public void serve(String path, HttpHandler handler) {
        http.createContext("/interface/" + path, handler);
    }

    /**
     * Serves the page web/&lt;path&gt; drawn from the stored data: with the key in the query, page.apply(its
     * value) (null: 404); without it, the file data/web/&lt;path&gt; as any other. A null key: always the page.
     */
    public void servePage(String path, final String key, final Function<String, String> page) {
        serve("web/" + path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String value = key == null ? "" : query(ex, key);
                if (value == null) {
                    serveWeb(ex);
                    return;
                }
                String html;
                synchronized (OaServer.this) { // beside the mobile.do handlers
                    html = page.apply(value);
                }
                if (html == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(Wire.UTF8));
                } else {
                    send(ex, 200, "text/html;charset=UTF-8", html.getBytes(Wire.UTF8));
                }
            }
        });
    }

    /** A plain page: the title, then a table of label and value pairs (a pair whose value is null left out). */
    public static String page(String title, Object... pairs) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3><table>");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                html.append("<tr><th>").append(pairs[i]).append("</th><td>").append(pairs[i + 1]).append("</td></tr>");
            }
        }
        return html.append("</table></body></html>").toString();
    }

    public synchronized Upload getUpload(String pk) {
        return uploads.get(pk);
    }

    /** The uploads sent with the systemTag, in the order they came. */
    public synchronized List<Upload> uploads(String systemTag) {
        List<Upload> found = new ArrayList<Upload>();
        for (Upload up : uploads.values()) {
            if (systemTag.equals(up.systemTag)) {
                found.add(up);
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ mobile.do

    private void serveMobile(HttpExchange ex) throws IOException {
        try {
            String action = query(ex, "action");
            Map<String, String> form = Wire.form(new String(Wire.readAll(ex.getRequestBody()), Wire.UTF8));
            String method = form.get("method");
            Reply reply;
            Handler handler = registry.find(action, method);
            if (handler == null) {
                reply = Reply.of(Reply.NO_METHOD, "没有此方法：" + action + "/" + method);
            } else {
                reply = dispatch(handler, action, method, form);
            }
            send(ex, 200, "application/json;charset=UTF-8", reply.toJson().getBytes(Wire.UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(Wire.UTF8));
        }
    }

    /** Handlers run one at a time, so they can change the shared state freely. */
    private synchronized Reply dispatch(Handler handler, String action, String method, Map<String, String> form) {
        JSONObject user = users.sessionUser(form.get("account"), form.get("vkey"));
        if (user == null && !registry.isOpen(action, method)) {
            return Reply.of(Reply.TIMEOUT, "登陆已超时");
        }
        try {
            return handler.handle(new Call(action, method, form, user));
        } catch (Call.BadParams e) {
            return Reply.of(Reply.BAD_PARAMS, "客户端参数错误：" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.of(Reply.SERVER_ERROR, "服务器内部错误：" + e);
        }
    }

    // ------------------------------------------------------------------ att.ht

    private void serveUpload(HttpExchange ex) throws IOException {
        Reply reply;
        if (!"fileUpload".equals(query(ex, "action"))) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(Wire.UTF8));
            return;
        }
        List<Multipart.Part> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"),
                Wire.readAll(ex.getRequestBody()));
        Multipart.Part file = null;
        Map<String, String> fields = new HashMap<String, String>();
        for (Multipart.Part p : parts) {
            if (p.filename != null && file == null) {
                file = p;
            } else if (p.filename == null && p.name != null) {
                fields.put(p.name, p.text());
            }
        }
        if (file == null) {
            reply = Reply.of(Reply.BAD_PARAMS, "没有上传文件");
        } else {
            Upload up = save(file, fields);
            JSONObject info = Wire.bean("common.KUpload");
            info.put("url", getBaseUrl() + "web/att_" + up.pk + "?name=" + URLEncoder.encode(up.name, "UTF-8"));
            info.put("pk", up.pk);
            info.put("ext", up.ext);
            info.put("name", up.name);
            reply = Reply.ok("上传成功", info);
        }
        send(ex, 200, "application/json;charset=UTF-8", reply.toJson().getBytes(Wire.UTF8));
    }

    synchronized Upload save(Multipart.Part file, Map<String, String> fields) {
        Upload up = new Upload();
        up.pk = String.valueOf(nextUploadPk++);
        String name = file.filename;
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        up.name = name.substring(slash + 1);
        int dot = up.name.lastIndexOf('.');
        up.ext = dot < 0 ? "" : up.name.substring(dot + 1);
        up.contentType = file.headers.get("content-type");
        up.account = fields.get("account");
        up.systemTag = fields.get("systemTag");
        up.bytes = file.body;
        uploads.put(up.pk, up);
        return up;
    }

    // ------------------------------------------------------------------ web/

    private void serveWeb(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/interface/web/".length()), "UTF-8");
        if (path.startsWith("att_")) {
            Upload up = getUpload(path.substring(4));
            if (up != null) {
                send(ex, 200, up.contentType != null ? up.contentType : contentType(up.name), up.bytes);
                return;
            }
        } else {
            File f = data.webFile(path);
            if (f != null) {
                InputStream in = new FileInputStream(f);
                try {
                    send(ex, 200, contentType(f.getName()), Wire.readAll(in));
                } finally {
                    in.close();
                }
                return;
            }
        }
        send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(Wire.UTF8));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        String type = URLConnection.guessContentTypeFromName(lower);
        if (type == null) {
            // a page address without an extension (help documents)
            return lower.contains(".") ? "application/octet-stream" : "text/html;charset=UTF-8";
        }
        return type.startsWith("text/") ? type + ";charset=UTF-8" : type;
    }

    // ------------------------------------------------------------------ helpers

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? null : Wire.form(q).get(key);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
