package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

/**
 * What a page keeps of a goods: its product id (set anew once an outside platform's goods is
 * synced into the mall), number, name, source and price.
 */
public class GoodsInfo {

    private String productId;

    private String number;

    private String name;

    private String source;

    private BigDecimal taxPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }
}
