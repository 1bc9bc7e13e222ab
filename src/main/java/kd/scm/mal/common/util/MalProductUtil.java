package kd.scm.mal.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Helpers on mall goods.
 */
public class MalProductUtil {

    /** The property's text in each row, in row order. */
    public static List<String> getListByProperty(DynamicObjectCollection rows, String property) {
        List<String> values = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            values.add(row.getString(property));
        }
        return values;
    }

    /** The numbers of those goods whose supplier is frozen. */
    public static List<String> checkProdSupplierStates(List<String> goodsIds) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject goods : QueryServiceHelper.query("pbd_goods", "number",
            new QFilter("id", "in", goodsIds).and(new QFilter("supplier.frozen", "=", "1")).toArray(), "number")) {
            numbers.add(goods.getString("number"));
        }
        return numbers;
    }
}
