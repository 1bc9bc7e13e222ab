// Stand-in for the form platform (kd.bos): the data model of one open form. It keeps header
// values and entry rows, resolves reference fields (the form's "fields": field -> entity) from
// the store, fills the form's "defaults" ("@org": the user's org), fires propertyChanged and
// afterDeleteRow at the plug-in, and logs each change for the host to print.
package kd.bos.host;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class HostModel extends AbstractFormDataModel {

    private final HostView view;

    private final DynamicObject entity;

    private final Map<String, String> refs = new HashMap<>();

    private final List<String> entries;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private boolean initializing;

    public HostModel(HostView view, String formId, JSONObject form) {
        this.view = view;
        entity = new DynamicObject(new DynamicObjectType(formId));
        if (form.getJSONObject("fields") != null) {
            form.getJSONObject("fields").forEach((field, ref) -> refs.put(field, String.valueOf(ref)));
        }
        entries = form.getJSONArray("entries") == null ? List.of() : form.getJSONArray("entries").toJavaList(String.class);
        entries.forEach(entry -> entity.set(entry, new DynamicObjectCollection(new DynamicObjectType(entry))));
        if (form.getJSONObject("defaults") != null) {
            form.getJSONObject("defaults").forEach((field, value) ->
                entity.set(field, resolve(field, "@org".equals(value) ? RequestContext.get().getOrgId() : value)));
        }
    }

    private Object resolve(String field, Object value) {
        if (!refs.containsKey(field) || value == null || value instanceof DynamicObject) {
            return value;
        }
        DynamicObject row = QueryServiceHelper.queryOne(refs.get(field), "*", new QFilter("id", "=", value).toArray());
        return row == null ? null : new DynamicObject(castMap(DataStore.copy(row)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    /** A field's value; "<reference field>_id" gives the referenced row's id. */
    @Override
    public Object getValue(String key) {
        if (key.endsWith("_id") && refs.containsKey(key.substring(0, key.length() - 3))) {
            DynamicObject ref = (DynamicObject) entity.get(key.substring(0, key.length() - 3));
            return ref == null ? 0L : ref.getLong("id");
        }
        return entity.get(key);
    }

    /** A header field, or, where the entry's current row has the field, that row's field. */
    @Override
    public void setValue(String key, Object value) {
        for (String entry : entries) {
            int row = getEntryCurrentRowIndex(entry);
            if (row >= 0 && getEntryRowEntity(entry, row).getValues().containsKey(key)) {
                setValue(key, value, row);
                return;
            }
        }
        change(entity, key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        for (String entry : entries) {
            if (row < getEntryRowCount(entry) && getEntryRowEntity(entry, row).getValues().containsKey(key)) {
                change(getEntryRowEntity(entry, row), key, value, row);
                return;
            }
        }
        throw new IllegalArgumentException("no field " + key + " in row " + row);
    }

    private void change(DynamicObject target, String key, Object value, int row) {
        Object old = target.get(key);
        target.set(key, resolve(key, value));
        view.log("value " + key + (row < 0 ? "" : "[" + row + "]") + " = " + shown(target.get(key)));
        if (!initializing) {
            view.getPlugin().propertyChanged(new PropertyChangedArgs(() -> key, new ChangeData(Math.max(row, 0), old, value)));
        }
    }

    private static Object shown(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public DynamicObject getDataEntity() {
        return entity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        // The includeEntries argument is ignored in this stub, which returns the same entity with
        // its entry collections either way; on the platform the argument chooses whether the entry
        // rows come with the data.
        return entity;
    }

    @Override
    public int getEntryRowCount(String entry) {
        return entity.getDynamicObjectCollection(entry).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return Math.min(currentRows.getOrDefault(entry, 0), getEntryRowCount(entry) - 1);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return entity.getDynamicObjectCollection(entry).get(row);
    }

    @Override
    public void deleteEntryData(String entry) {
        entity.getDynamicObjectCollection(entry).clear();
        view.log(entry + " cleared");
        if (view.getControl(entry) instanceof EntryGrid) {
            view.<EntryGrid>getControl(entry).selectRows(new int[0], 0);
        }
    }

    @Override
    public void deleteEntryRows(String entry, int[] rows) {
        DynamicObjectCollection collection = entity.getDynamicObjectCollection(entry);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            collection.remove(sorted[i]);
        }
        for (int i = 0; i < collection.size(); i++) {
            collection.get(i).set("seq", i + 1);
        }
        view.log(entry + " rows deleted " + Arrays.toString(sorted));
        view.getPlugin().afterDeleteRow(new AfterDeleteRowEventArgs());
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public void batchCreateNewEntryRow(String entry, TableValueSetter values) {
        DynamicObjectCollection collection = entity.getDynamicObjectCollection(entry);
        for (Map<String, Object> fields : values.getRows()) {
            DynamicObject row = new DynamicObject(collection.getDynamicObjectType());
            fields.forEach((key, value) -> row.set(key, resolve(key, value)));
            row.set("seq", collection.size() + 1);
            collection.add(row);
            view.log(entry + " row " + (collection.size() - 1) + ": " + fields);
        }
    }
}
