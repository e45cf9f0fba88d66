// Stand-in for the app's own server (城乡惠 backend), which can't be had here: plain JDK HTTP server, state in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 描述：替身服务器。监听 strings.xml 中 baseUrl 指向的本机地址，按 App 调用的路径、参数和字段名作答。
 */
public class StandInServer {

    /** 与 src/main/res/values/strings.xml 的 baseUrl 一致 */
    public static final int PORT = 18080;

    private static StandInServer running;

    public final State state = new State();
    /** 测试用：这些路径像服务器出错一样回 404 页面（App 读到 null） */
    public final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<String, Api> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;

    /** 一个路径的处理：返回 String 原样写出，byte[] 作为图片或文件写出，其余对象写成 JSON；返回 null 为 404 */
    public interface Api {
        Object handle(Req req) throws Exception;
    }

    public StandInServer() {
        LoginApi.register(this);
        GoodsApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        MemberApi.register(this);
        StoreApi.register(this);
        ExpressApi.register(this);
    }

    public void route(String path, Api api) {
        routes.put(path, api);
    }

    /** 测试用：每个 JVM 只启动一次 */
    public static synchronized StandInServer startOnce() {
        if (running == null) {
            StandInServer s = new StandInServer();
            s.start(PORT);
            running = s;
        }
        return running;
    }

    public void start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                answer(ex);
            }
        });
        http.start();
    }

    private void answer(HttpExchange ex) {
        try {
            Req req = Req.read(ex);
            Api api = failing.contains(req.path) ? null : routes.get(req.path);
            Object out = null;
            if (api != null) {
                synchronized (state) {
                    out = api.handle(req);
                }
            } else if (Images.isImage(req.path)) {
                out = Images.find(state, req.path);
            }
            byte[] body;
            String type;
            if (out == null) {
                body = "<html>not found</html>".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(404, body.length);
            } else {
                if (out instanceof byte[]) {
                    body = (byte[]) out;
                    type = req.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
                } else if (out instanceof String) {
                    body = ((String) out).getBytes(StandardCharsets.UTF_8);
                    type = ((String) out).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
                } else {
                    body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                }
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
            }
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StandInServer().start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }
}
