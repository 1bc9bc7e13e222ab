package kd.scm.mal.common.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * Helpers on mall goods.
 */
public class MalProductUtil {

    private static final Map<String, String> OPERATIONS = Map.of("addcart", "加入购物车", "addcompare", "加入对比", "addpurchase", "加入选购");

    /** The property's text in each row, in row order. */
    public static List<String> getListByProperty(DynamicObjectCollection rows, String property) {
        List<String> values = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            values.add(row.getString(property));
        }
        return values;
    }

    /**
     * Why the goods may not take the operation (addcart, addcompare, addpurchase) for the org,
     * message to goods id: a goods must be on sale and, where product pools (pmm_prodpool) hold
     * it, on sale in one for all orgs (sale status A) or for this org (C).
     */
    public static Map<String, String> checkProdStatusAndOrg(List<Long> prodIds, String operate, long orgId) {
        String action = OPERATIONS.getOrDefault(operate, operate);
        Map<String, String> messages = new LinkedHashMap<>();
        for (Long prodId : prodIds) {
            DynamicObject goods = QueryServiceHelper.queryOne("pbd_goods", "number,mallstatus", new QFilter("id", "=", prodId).toArray());
            QFilter open = new QFilter("goods", "=", prodId).and(new QFilter("mallstatus", "=", MallStatusEnum.SOLD.getVal()))
                .and(new QFilter("salestatus", "=", "A").or(new QFilter("salestatus", "=", "C").and(new QFilter("entryentity.orgname", "=", orgId))));
            if (goods == null || !MallStatusEnum.SOLD.getVal().equals(goods.getString("mallstatus"))) {
                messages.put(MessageFormat.format(ResManager.loadKDString("商品{0}已下架，无法{1}。", "MalProductUtil_0", "scm-mal-common"),
                    goods == null ? String.valueOf(prodId) : goods.getString("number"), action), String.valueOf(prodId));
            } else if (QueryServiceHelper.exists("pmm_prodpool", new QFilter("goods", "=", prodId).toArray())
                && !QueryServiceHelper.exists("pmm_prodpool", open.toArray())) {
                messages.put(MessageFormat.format(ResManager.loadKDString("商品{0}不在当前组织的可采范围内，无法{1}。", "MalProductUtil_1", "scm-mal-common"),
                    goods.getString("number"), action), String.valueOf(prodId));
            }
        }
        return messages;
    }

    /** Shows why the goods may not take the operation for the user's org; true when it did. */
    public static Boolean setMsgView(IFormView view, List<Long> prodIds, String operate) {
        return setMsgView(view, prodIds, operate, RequestContext.get().getOrgId());
    }

    /** Shows why the goods may not take the operation for the org; true when it did. */
    public static Boolean setMsgView(IFormView view, List<Long> prodIds, String operate, long orgId) {
        Map<String, String> messages = checkProdStatusAndOrg(prodIds, operate, orgId);
        if (!messages.isEmpty()) {
            view.showErrorNotification(String.join("\n", messages.keySet()));
        }
        return !messages.isEmpty();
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
