package kd.scm.mal.common.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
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

    /** How the form was opened. */
    public static ShowType getShowType(FormShowParameter parameter) {
        return parameter.getOpenStyle().getShowType();
    }
}
