package kd.scm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Creates data rows of a given type, such as a new entry row of a bill.
 */
public class ORMUtil {

    public static DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }
}
