package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

/**
 * Another goods of the same kind, to compare price with: its id, price, unit and supplier.
 */
public class MalSameKindGoods {

    private final Long goodsId;

    private final BigDecimal price;

    private final String unitName;

    private final String supplierName;

    public MalSameKindGoods(Long goodsId, BigDecimal price, String unitName, String supplierName) {
        this.goodsId = goodsId;
        this.price = price;
        this.unitName = unitName;
        this.supplierName = supplierName;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getSupplierName() {
        return supplierName;
    }
}
