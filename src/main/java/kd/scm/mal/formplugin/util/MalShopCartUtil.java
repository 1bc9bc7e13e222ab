package kd.scm.mal.formplugin.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 购物车页面的公共操作：采购方案与我的常买、卡片分录行、选中金额、数量修改与删除
 */
public class MalShopCartUtil {

    private static final String ENTRY = "cart_entryentity";

    /** The current user's purchase schemes (the often-buy list among them), oldest first. */
    public static DynamicObjectCollection getPurSchemes() {
        return QueryServiceHelper.query("mal_purscheme", "id,name", new QFilter("creator", "=", RequestContext.get().getCurrUserId()).toArray(), "id");
    }

    /** The current user's often-buy list, or null. */
    public static DynamicObject getOftenBuy() {
        return QueryServiceHelper.queryOne("mal_purscheme", "id,name", new QFilter("creator", "=", RequestContext.get().getCurrUserId())
            .and(new QFilter("name", "=", MalAddToOftenBuyUtil.OFTEN_BUY)).toArray());
    }

    /** Shows each row's price change note only where the row has one. */
    public static void initEntryRow(IFormView view) {
        CardEntry cardEntry = view.getControl(ENTRY);
        DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY);
        for (int i = 0; i < rows.size(); i++) {
            cardEntry.setChildVisible(StringUtils.isNotBlank(rows.get(i).getString("cart_pricedesc")), i, "cart_pricedesc");
        }
    }

    /** Totals of a freshly loaded list: nothing selected yet. */
    public static void setDefualAcountValue(IFormView view) {
        updateAcountValue(view, new int[0]);
    }

    /** The count and amount of the selected rows, shown and cached as cart_select_amount. */
    public static void updateAcountValue(IFormView view, int[] selectedRows) {
        IDataModel model = view.getModel();
        BigDecimal amount = BigDecimal.ZERO;
        for (int row : selectedRows) {
            amount = amount.add(model.getEntryRowEntity(ENTRY, row).getBigDecimal("cart_amount"));
        }
        model.setValue("cart_select_count", selectedRows.length);
        model.setValue("cart_select_amount", amount);
        view.getPageCache().put("cart_select_amount", amount.toPlainString());
    }

    public static int[] getSelectIndex(Control entry) {
        return ((EntryGrid) entry).getSelectRows();
    }

    public static DynamicObjectCollection getSelectedDyObject(int[] selectedRows, Control entry) {
        DynamicObjectCollection selected = new DynamicObjectCollection();
        for (int row : selectedRows) {
            selected.add(entry.getView().getModel().getEntryRowEntity(ENTRY, row));
        }
        return selected;
    }

    /** Asks to delete the selected rows, caching their bill ids and goods ids for the deletion. */
    public static void deleteSelectedEntry(IFormView view, ConfirmCallBackListener listener) {
        int[] selectedRows = getSelectIndex(view.getControl(ENTRY));
        if (selectedRows.length == 0) {
            view.getPageCache().remove("delete_key");
            view.showMessage(ResManager.loadKDString("请选择要删除的商品。", "MalShopCartUtil_0", "scm-mal-formplugin"));
            return;
        }
        DynamicObjectCollection rows = getSelectedDyObject(selectedRows, view.getControl(ENTRY));
        List<String> pks = new ArrayList<>();
        List<String> goodsIds = new ArrayList<>();
        rows.forEach(row -> {
            pks.add(row.getString("cart_pk"));
            goodsIds.add(row.getString("cart_goods"));
        });
        view.getPageCache().put("slectPks", String.join(",", pks));
        view.getPageCache().put("cache_goodsid", String.join(",", goodsIds));
        view.showConfirm(ResManager.loadKDString("确定删除选中的商品吗？", "MalShopCartUtil_1", "scm-mal-formplugin"), MessageBoxOptions.YesNo, listener);
    }

    /** The answer to the delete question: Yes deletes the selected rows, No drops the deletion. */
    public static void confirmScheme(MessageBoxClosedEvent event, IFormView view, CloseCallBack closeCallBack) {
        if ("key_deleteselect".equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                view.getModel().deleteEntryRows(ENTRY, getSelectIndex(view.getControl(ENTRY)));
            }
            view.getPageCache().remove("delete_key");
        }
    }

    public static void realDeleteData(String[] cartBillIds) {
        List<Long> ids = new ArrayList<>();
        Arrays.stream(cartBillIds).forEach(id -> ids.add(Long.valueOf(id)));
        DeleteServiceHelper.delete("mal_shopcartbill", new QFilter("id", "in", ids).toArray());
    }

    /** Removes the goods from the scheme; true when the scheme has no goods left. */
    public static boolean realDeleteSchemeData(IFormView view, String schemeId, String[] goodsIds) {
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(Long.valueOf(schemeId), "mal_purscheme");
        if (scheme == null) {
            return true;
        }
        Set<String> removed = new HashSet<>(Arrays.asList(goodsIds));
        DynamicObjectCollection entries = scheme.getDynamicObjectCollection("goodsentry");
        entries.removeIf(entry -> removed.contains(entry.getString("goods")));
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        return entries.isEmpty();
    }

    /**
     * A changed row quantity: one of 0 or less is put back; otherwise the row amount and the
     * selected totals follow it, and a cart row's bill keeps it.
     */
    public static void updateQty(PropertyChangedArgs e, IDataModel model, String field, IFormView view) {
        if (!"cart_qty".equals(field)) {
            return;
        }
        ChangeData change = e.getChangeSet()[0];
        int row = change.getRowIndex();
        BigDecimal qty = new BigDecimal(String.valueOf(change.getNewValue()));
        if (qty.compareTo(BigDecimal.ZERO) <= 0) {
            view.showTipNotification(ResManager.loadKDString("购买数量必须大于0。", "MalShopCartUtil_2", "scm-mal-formplugin"));
            model.setValue("cart_qty", change.getOldValue(), row);
            return;
        }
        model.setValue("cart_amount", qty.multiply(model.getEntryRowEntity(ENTRY, row).getBigDecimal("cart_price")), row);
        updateAcountValue(view, getSelectIndex(view.getControl(ENTRY)));
        saveQty(view, row);
    }

    /** Saves every cart row's quantity that its bill does not hold yet. */
    public static void saveAllChangedQty(IFormView view) {
        for (int row = 0; row < view.getModel().getEntryRowCount(ENTRY); row++) {
            saveQty(view, row);
        }
    }

    private static void saveQty(IFormView view, int row) {
        String mode = view.getPageCache().get("cache_isscheme");
        if ("1".equals(mode) || "2".equals(mode)) {
            return;
        }
        DynamicObject cartRow = view.getModel().getEntryRowEntity(ENTRY, row);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(cartRow.getLong("cart_pk"), "mal_shopcartbill");
        if (bill != null && bill.getBigDecimal("qty").compareTo(cartRow.getBigDecimal("cart_qty")) != 0) {
            bill.set("qty", cartRow.getBigDecimal("cart_qty"));
            bill.set("taxamount", cartRow.getBigDecimal("cart_amount"));
            SaveServiceHelper.save(new DynamicObject[] {bill});
        }
    }

    /** Sends the client the container's controls as they now are. */
    public static void updateControlMetadata(IFormView view, String key) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("k", key);
        view.getService(IClientViewProxy.class).addAction("u", data);
    }

    /** The selected rows to save as a scheme, or null (with a message) when none is selected. */
    public static DynamicObjectCollection saveScheme(IFormView view) {
        int[] selectedRows = getSelectIndex(view.getControl(ENTRY));
        if (selectedRows.length == 0) {
            view.showMessage(ResManager.loadKDString("请选择要保存的商品。", "MalShopCartUtil_3", "scm-mal-formplugin"));
            return null;
        }
        return getSelectedDyObject(selectedRows, view.getControl(ENTRY));
    }

    /** Opens the dialog that asks for the new scheme's name. */
    public static void openSavePurScheme(IFormView view, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("mal_savescheme");
        parameter.setCaption(ResManager.loadKDString("保存采购方案", "MalShopCartUtil_4", "scm-mal-formplugin"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /** Gives the label for a control key that is one of the user's scheme ids (its scheme label). */
    public static void saveSchemeId(OnGetControlArgs e, IFormView view, Label label) {
        for (DynamicObject scheme : getPurSchemes()) {
            if (scheme.getString("id").equals(e.getKey())) {
                label.setKey(e.getKey());
                label.setView(view);
                e.setControl(label);
            }
        }
    }

    /** A closed scheme form refreshes the cart. */
    public static void showScheme(ClosedCallBackEvent event, IFormView view) {
        if ("mal_purscheme".equals(event.getActionId())) {
            view.invokeOperation("refreshcart");
        }
    }

    /** The rows as plain maps, references given by id. */
    public static List<Map<String, Object>> dyoColToMap(DynamicObjectCollection rows) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> map = new LinkedHashMap<>();
            row.getValues().keySet().forEach(key -> map.put(key, row.get(key) instanceof DynamicObject ? row.getString(key) : row.get(key)));
            maps.add(map);
        }
        return maps;
    }
}
