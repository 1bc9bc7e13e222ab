// Stand-in for the form platform (kd.bos): whole data rows of the in-memory store, loaded as
// detached copies that SaveServiceHelper writes back.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    @SuppressWarnings("unchecked")
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        // Whole rows are loaded and the fields argument is ignored, whereas the platform loads
        // only the listed fields.
        return DataStore.select(entity, "*", filters, orderBy).stream()
            .map(row -> new DynamicObject(new DynamicObjectType(entity), (Map<String, Object>) DataStore.copy(row)))
            .toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] rows = load(entity, "*", new QFilter("id", "=", pk).toArray());
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }
}
