/*
 * Shared base of portal services: a subclass constructor names the form and how it opens, then
 * registers tabs, each with an optional bill status. getTabData lists the tabs in registration
 * order and marks the first as current. For list-opened forms only, getBillParams gathers the ids
 * of the current user's bills, narrowed to the tab's status when it has one. checkPermission asks
 * whether the current user has rights on the form.
 */
package kd.scm.mal.business.shopcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 门户服务的公共实现：页签按单据状态划分，第一个页签为当前页签；列表页签列出当前用户创建的单据
 */
public abstract class AbstractShopCenterService implements INewShopCenterService {

    public static final String BILL = "1";

    public static final String DYNAMICFORM = "2";

    public static final String REPORT = "3";

    private final String formId;

    private final String formType;

    /**
     * Insertion order keeps tabs in the order addTab was called, which decides which tab is
     * current.
     */
    private final Map<String, String> tabNames = new LinkedHashMap<>();

    private final Map<String, String> tabStatus = new HashMap<>();

    protected AbstractShopCenterService(String formId, String formType) {
        this.formId = formId;
        this.formType = formType;
    }

    /**
     * 增加页签，billStatus 为空时列出全部单据
     */
    protected void addTab(String tabKey, String name, String billStatus) {
        // Adding a key twice replaces its name and status but keeps its first position.
        tabNames.put(tabKey, name);
        tabStatus.put(tabKey, billStatus);
    }

    @Override
    public List<Map<String, Object>> getTabData() {
        List<Map<String, Object>> datas = new ArrayList<>();
        for (Map.Entry<String, String> tab : tabNames.entrySet()) {
            Map<String, Object> data = new HashMap<>();
            data.put("id", tab.getKey());
            data.put("name", tab.getValue());
            // Only the first tab gets "1", because datas is empty only on the first pass.
            data.put("type", datas.isEmpty() ? "1" : "0");
            datas.add(data);
        }
        return datas;
    }

    @Override
    public Map<String, Object> getBillParams(String tabKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("tabKey", tabKey);
        if (BILL.equals(getFormType())) {
            QFilter filter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
            // An unknown tab key also yields null, so it lists all of the user's bills.
            if (tabStatus.get(tabKey) != null) {
                filter.and(new QFilter("billstatus", "=", tabStatus.get(tabKey)));
            }
            List<Object> ids = new ArrayList<>();
            for (DynamicObject bill : QueryServiceHelper.query(getFormId(), "id", filter.toArray())) {
                ids.add(bill.get("id"));
            }
            // Ids go out as JSON array text; forms not opened as a list get no ids key.
            params.put("ids", SerializationUtils.toJsonString(ids));
        }
        return params;
    }

    @Override
    public boolean checkPermission() {
        return PermissionServiceHelper.hasEntityPermission(RequestContext.get().getCurrUserId(), getFormId());
    }

    @Override
    public String getFormId() {
        return formId;
    }

    @Override
    public String getFormType() {
        return formType;
    }
}
