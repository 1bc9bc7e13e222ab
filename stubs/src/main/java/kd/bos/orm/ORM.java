// Stand-in for the form platform (kd.bos): creates a new, unsaved data row of an entity, with an
// empty collection for each of its entries (the data file's "@entries").
package kd.bos.orm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.DataStore;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    @SuppressWarnings("unchecked")
    public DynamicObject newDynamicObject(String entity) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
        Map<String, List<String>> entries = (Map<String, List<String>>) DataStore.setting("@entries");
        if (entries != null && entries.get(entity) != null) {
            for (String entry : entries.get(entity)) {
                object.set(entry, new DynamicObjectCollection(new DynamicObjectType(entry)));
            }
        }
        return object;
    }
}
