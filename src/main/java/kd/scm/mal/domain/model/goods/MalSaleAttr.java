package kd.scm.mal.domain.model.goods;

import java.util.ArrayList;
import java.util.List;

/**
 * One value of a sale attribute dimension, whether the goods shown has it, and the goods that
 * have it (ids of the mall's own goods, skus of an outside platform's).
 */
public class MalSaleAttr {

    private final String saleValue;

    private final boolean selected;

    private final List<Object> skuIds = new ArrayList<>();

    public MalSaleAttr(String saleValue, boolean selected) {
        this.saleValue = saleValue;
        this.selected = selected;
    }

    public String getSaleValue() {
        return saleValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<Object> getSkuIds() {
        return skuIds;
    }
}
