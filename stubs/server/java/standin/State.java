// Stand-in server: its state in memory, seeded from stubs/server/data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：内存中的数据：每张表是一列 JsonObject（字段名即 App 读的 JSON 键），settings 为设置；reset() 重新载入种子数据。
 */
public class State {

    public JsonObject settings;
    /** 上传的文件和生成的图片：路径 -> 内容 */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private int ids;

    public State() {
        reset();
    }

    public synchronized void reset() {
        tables.clear();
        files.clear();
        ids = 1000;
        JsonObject seed = load();
        settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
    }

    private static JsonObject load() {
        try {
            File f = new File("stubs/server/data.json");
            Reader r = f.exists() ? Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)
                    : new InputStreamReader(State.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            r.close();
            return o;
        } catch (Exception e) {
            throw new RuntimeException("stubs/server/data.json: " + e, e);
        }
    }

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** 表中 key 字段等于 value 的第一行，没有为 null */
    public JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    /** 表中 key 字段等于 value 的所有行 */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) out.add(row);
        }
        return out;
    }

    public synchronized int nextId() {
        return ++ids;
    }

    /** 分页：第 page 页（从 1 起），每页 size 行 */
    public static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }

    public String setting(String key) {
        return settings.has(key) ? settings.get(key).getAsString() : null;
    }
}
