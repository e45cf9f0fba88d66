// Stand-in server: one request, its verb, path and parameters (query, form or multipart).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：请求：路径不带开头的 "/"，参数合并查询串、表单和 multipart 的文本字段，文件另存。
 */
public class Req {
    public String method;
    public String path;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();

    public String param(String key) {
        return params.get(key);
    }

    /** 参数为空或为 "null" 时返回 def */
    public String param(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? def : v;
    }

    public int intParam(String key, int def) {
        try {
            return (int) Double.parseDouble(param(key, "" + def));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        parse(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = StandInServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (body.length > 0) {
            parse(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    static void parse(String q, Map<String, String> into) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = between(headers, "name=\"", "\"");
            if (name == null) continue;
            if (headers.contains("filename=\"")) {
                r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return null;
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? null : s.substring(i + a.length(), j);
    }
}
