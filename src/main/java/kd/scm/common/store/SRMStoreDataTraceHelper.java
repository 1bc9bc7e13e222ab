package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saves mall store data, such as cart bills with their current prices.
 */
public class SRMStoreDataTraceHelper {

    public static void saveStoreData(DynamicObject[] objects) {
        SaveServiceHelper.save(objects);
    }
}
