package kd.scm.mal.formplugin.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 商品详情页的公共操作
 */
public class MalProductDetailUtil {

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
