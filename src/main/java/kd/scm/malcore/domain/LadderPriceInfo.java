package kd.scm.malcore.domain;

import java.math.BigDecimal;

/**
 * One step of a goods' ladder price: the tax price from a quantity up to (not including) the next
 * step's quantity; a null qtyTo has no upper bound.
 */
public class LadderPriceInfo {

    private final BigDecimal qtyFrom;

    private final BigDecimal qtyTo;

    private final BigDecimal taxPrice;

    public LadderPriceInfo(BigDecimal qtyFrom, BigDecimal qtyTo, BigDecimal taxPrice) {
        this.qtyFrom = qtyFrom;
        this.qtyTo = qtyTo;
        this.taxPrice = taxPrice;
    }

    public BigDecimal getQtyFrom() {
        return qtyFrom;
    }

    public BigDecimal getQtyTo() {
        return qtyTo;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public boolean contains(BigDecimal qty) {
        return qty.compareTo(qtyFrom) >= 0 && (qtyTo == null || qty.compareTo(qtyTo) < 0);
    }
}
