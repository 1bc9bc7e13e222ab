// Stand-in for the form platform (kd.bos): the metadata of a control created at run time; each
// setter keeps a property, and createControl gives the map a container adds.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    protected final Map<String, Object> properties = new LinkedHashMap<>();

    private final List<ControlAp> items = new ArrayList<>();

    public ControlAp(String type) {
        properties.put("type", type);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public void setId(String id) {
        properties.put("id", id);
    }

    public String getKey() {
        return (String) properties.get("key");
    }

    public void setKey(String key) {
        properties.put("key", key);
    }

    public void setHeight(LocaleString height) {
        properties.put("h", height.getLocaleValue());
    }

    public void setAlignSelf(String alignSelf) {
        properties.put("as", alignSelf);
    }

    public void setLock(String lock) {
        properties.put("lock", lock);
    }

    public void setParentId(String parentId) {
        properties.put("parentId", parentId);
    }

    public void setName(LocaleString name) {
        properties.put("name", name.getLocaleValue());
    }

    public void setWidth(LocaleString width) {
        properties.put("w", width.getLocaleValue());
    }

    public void setClickable(boolean clickable) {
        properties.put("clickable", clickable);
    }

    public void setForeColor(String color) {
        properties.put("fc", color);
    }

    public void setFontSize(int size) {
        properties.put("fs", size);
    }

    public void setStyle(Style style) {
        properties.put("s", style.toMap());
    }

    public List<ControlAp> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(properties);
        if (!items.isEmpty()) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (ControlAp item : items) {
                children.add(item.createControl());
            }
            control.put("items", children);
        }
        return control;
    }
}
