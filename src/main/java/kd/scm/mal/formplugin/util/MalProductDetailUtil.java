/*
 * Opens forms from the goods detail page, each in a new window. One is the customer chat form,
 * given the goods id and that goods' supplier; the other is the purchase shopping cart.
 */
package kd.scm.mal.formplugin.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商品详情页的公共操作
 */
public class MalProductDetailUtil {

    /**
     * 在新窗口与商品的供应商发起客服沟通
     */
    public static void weChat(IFormView view, String goodsId) {
        // Only the supplier field is read; when no goods has this id, the chat form still opens,
        // with a null supplierId.
        DynamicObject goods = QueryServiceHelper.queryOne("pbd_goods", "supplier", new QFilter("id", "=", goodsId).toArray());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("mal_wechat");
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        parameter.setCustomParam("goodsId", goodsId);
        parameter.setCustomParam("supplierId", goods == null ? null : goods.getString("supplier"));
        view.showForm(parameter);
    }

    /**
     * 在新窗口打开采购购物车
     */
    public static void showCat(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("mal_newshopcart");
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        view.showForm(parameter);
    }
}
