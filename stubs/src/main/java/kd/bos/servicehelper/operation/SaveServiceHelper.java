// Stand-in for the form platform (kd.bos): saves data rows into the in-memory store. A save
// operation refuses a row that repeats the values of the fields the data file's "@unique" lists
// for its entity in another stored row.
package kd.bos.servicehelper.operation;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String entity = object.getDataEntityType().getName();
            object.set("id", DataStore.save(entity, (Map<String, Object>) DataStore.copy(object)));
        }
        return objects;
    }

    @SuppressWarnings("unchecked")
    public static OperationResult saveOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        Map<String, List<String>> unique = (Map<String, List<String>>) DataStore.setting("@unique");
        List<String> fields = unique == null ? null : unique.get(entity);
        for (DynamicObject object : objects) {
            for (Map<String, Object> stored : DataStore.rows(entity)) {
                DynamicObject other = new DynamicObject(stored);
                if (fields != null && !other.getString("id").equals(object.getString("id"))
                    && fields.stream().allMatch(f -> String.valueOf(other.getString(f)).equals(String.valueOf(object.getString(f))))) {
                    return new OperationResult(false);
                }
            }
        }
        save(objects);
        return new OperationResult(true);
    }
}
