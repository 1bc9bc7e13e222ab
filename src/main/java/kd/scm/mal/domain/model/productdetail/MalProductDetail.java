package kd.scm.mal.domain.model.productdetail;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The data of a product detail page.
 */
public class MalProductDetail {

    private final DynamicObject data;

    public MalProductDetail(DynamicObject data) {
        this.data = data;
    }

    /** A setting field's default: the form's default, which the page is created with and never changes. */
    public Object getDefValue(String field) {
        return data.get(field);
    }
}
