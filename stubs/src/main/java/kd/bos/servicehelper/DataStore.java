// Stand-in for the form platform (kd.bos): the in-memory entity store, loaded from a JSON data
// file {"<entity>": [rows], "@user": <current user id>, "@views": {"<entity>": "<entity whose
// rows it shows>"}}; it selects, sorts, saves and deletes rows for the service helpers and logs
// each change it makes.
package kd.bos.servicehelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static JSONObject data = new JSONObject();

    private static final List<String> changes = new ArrayList<>();

    public static void load(Path file) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        changes.clear();
    }

    public static Object setting(String key) {
        return data.get(key);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> rows(String entity) {
        JSONObject views = data.getJSONObject("@views");
        if (views != null && views.containsKey(entity)) {
            entity = views.getString(entity);
        }
        Object rows = data.get(entity);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            data.put(entity, rows);
        }
        return (List<Map<String, Object>>) rows;
    }

    /** Rows of the entity that pass the filters, sorted by "a.b desc,c" and cut to the fields. */
    public static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : rows(entity)) {
            for (DynamicObject object : flatten(row, fields)) {
                if (QFilter.testAll(filters, object)) {
                    found.add(object);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = (a, b) -> QFilter.compare(plain(a.get(words[0])), plain(b.get(words[0])));
                next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            found.sort(order);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject object : found) {
            if (fields == null || "*".equals(fields.trim())) {
                result.add(object);
                continue;
            }
            Map<String, Object> picked = new LinkedHashMap<>();
            for (String field : fields.split(",")) {
                String[] words = field.trim().split("\\s+(?:(?i:as)\\s+)?");
                picked.put(words[words.length - 1], plain(object.get(words[0])));
            }
            result.add(new DynamicObject(picked));
        }
        return result;
    }

    /** A row once, or, where a field reads an entry ("goodsentry.qty"), once per entry row. */
    private static List<DynamicObject> flatten(Map<String, Object> row, String fields) {
        DynamicObject object = new DynamicObject(row);
        if (fields != null && !"*".equals(fields.trim())) {
            for (String field : fields.split(",")) {
                String head = field.trim().split("[.\\s]")[0];
                if (object.get(head) instanceof DynamicObjectCollection) {
                    List<DynamicObject> flat = new ArrayList<>();
                    for (DynamicObject entry : (DynamicObjectCollection) object.get(head)) {
                        Map<String, Object> joined = new LinkedHashMap<>(row);
                        joined.put(head, entry.getValues());
                        flat.add(new DynamicObject(joined));
                    }
                    if (flat.isEmpty()) {
                        Map<String, Object> joined = new LinkedHashMap<>(row);
                        joined.put(head, null);
                        flat.add(new DynamicObject(joined));
                    }
                    return flat;
                }
            }
        }
        return List.of(object);
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** A detached copy of a stored row: references and entries are copied too, so a change reaches the store only when saved. */
    @SuppressWarnings("unchecked")
    public static Object copy(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getValues();
        }
        if (value instanceof Map) {
            Map<String, Object> copied = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((key, item) -> copied.put(key, copy(item)));
            return copied;
        }
        if (value instanceof Collection) {
            List<Object> copied = new ArrayList<>();
            ((Collection<Object>) value).forEach(item -> copied.add(copy(item)));
            return copied;
        }
        return value;
    }

    /** Saves a row: a row with a known id replaces the stored one, any other is added with a new id. */
    public static Object save(String entity, Map<String, Object> row) {
        List<Map<String, Object>> rows = rows(entity);
        Object id = row.get("id");
        for (int i = 0; id != null && i < rows.size(); i++) {
            if (String.valueOf(id).equals(String.valueOf(rows.get(i).get("id")))) {
                rows.set(i, row);
                changes.add("saved " + entity + " " + id);
                return id;
            }
        }
        if (id == null || Long.parseLong(String.valueOf(id)) == 0L) {
            long max = 0L;
            for (Map<String, Object> stored : rows) {
                max = Math.max(max, Long.parseLong(String.valueOf(stored.getOrDefault("id", 0))));
            }
            id = max + 1;
            row.put("id", id);
        }
        rows.add(row);
        changes.add("added " + entity + " " + id);
        return id;
    }

    public static int delete(String entity, QFilter[] filters) {
        List<Map<String, Object>> rows = rows(entity);
        int before = rows.size();
        rows.removeIf(row -> {
            boolean gone = QFilter.testAll(filters, new DynamicObject(row));
            if (gone) {
                changes.add("deleted " + entity + " " + row.get("id"));
            }
            return gone;
        });
        return before - rows.size();
    }

    /** The changes made since the last call. */
    public static List<String> takeChanges() {
        List<String> taken = new ArrayList<>(changes);
        changes.clear();
        return taken;
    }
}
