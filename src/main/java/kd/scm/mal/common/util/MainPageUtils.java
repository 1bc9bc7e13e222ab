package kd.scm.mal.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;

/**
 * Opening mall pages.
 */
public class MainPageUtils {

    /**
     * Opens a goods' detail page: the mall's own goods by goods id, an outside platform's by sku.
     */
    public static void showNewDetailPage(IFormView view, String idOrSku, String source, String name, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("mal_newproductdetail");
        parameter.setCaption(name);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCustomParam("productsource", source);
        parameter.setCustomParam(EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source) ? "productSelfId" : "productJdSku", idOrSku);
        view.showForm(parameter);
    }

    /** Whether the goods' price is below its last price. */
    public static boolean isPriceDown(String productId) {
        DynamicObject goods = QueryServiceHelper.queryOne("pbd_goods", "taxprice,lastprice", new QFilter("id", "=", productId).toArray());
        return goods != null && goods.get("lastprice") != null && goods.getBigDecimal("taxprice").compareTo(goods.getBigDecimal("lastprice")) < 0;
    }

    /** How the form was opened. */
    public static ShowType getShowType(FormShowParameter parameter) {
        return parameter.getOpenStyle().getShowType();
    }
}
