// Stand-in for the form platform (kd.bos): a data row over a map; a dotted name such as
// "entity.number" walks a nested reference.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this(null, values);
    }

    public DynamicObject(DynamicObjectType type) {
        this(type, new LinkedHashMap<>());
    }

    public DynamicObject(DynamicObjectType type, Map<String, Object> values) {
        this.type = type;
        this.values = values;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @SuppressWarnings("unchecked")
    public Object get(String name) {
        Object value = values.get(name);
        if (value == null && !values.containsKey(name) && name.indexOf('.') > 0) {
            Object head = get(name.substring(0, name.indexOf('.')));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(name.indexOf('.') + 1))
                : null;
        }
        if (value instanceof Map) {
            return new DynamicObject((Map<String, Object>) value);
        }
        if (value instanceof List && !(value instanceof DynamicObjectCollection)) {
            // an entry read from the data file becomes a collection once, kept in the row
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
            for (Object row : (List<Object>) value) {
                rows.add(row instanceof DynamicObject ? (DynamicObject) row : new DynamicObject(rows.getDynamicObjectType(), (Map<String, Object>) row));
            }
            values.put(name, rows);
            return rows;
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value instanceof DynamicObject ? ((DynamicObject) value).values : value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || "".equals(value) ? 0L : new BigDecimal(String.valueOf(value)).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && ("true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value)));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : new DynamicObjectCollection();
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }
}
