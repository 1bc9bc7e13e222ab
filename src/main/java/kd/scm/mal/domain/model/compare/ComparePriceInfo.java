package kd.scm.mal.domain.model.compare;

/**
 * One price comparison of the current user that a goods took part in (entity mal_compareprice):
 * its result ("1" the goods was the lowest price) and the comparison page.
 */
public class ComparePriceInfo {

    private final Long goodsId;

    private final String compareResult;

    private final Long pageId;

    public ComparePriceInfo(Long goodsId, String compareResult, Long pageId) {
        this.goodsId = goodsId;
        this.compareResult = compareResult;
        this.pageId = pageId;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public String getCompareResult() {
        return compareResult;
    }

    public Long getPageId() {
        return pageId;
    }
}
