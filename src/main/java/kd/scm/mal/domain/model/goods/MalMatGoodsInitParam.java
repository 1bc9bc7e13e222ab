package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

/**
 * What a goods is looked up with: its id and source, the quantity to price, the delivery admin
 * division and the purchasing org.
 */
public class MalMatGoodsInitParam {

    final long goodsId;

    final String source;

    final BigDecimal qty;

    final String admindivisionId;

    final long orgId;

    long compareId;

    private MalMatGoodsInitParam(long goodsId, String source, BigDecimal qty, String admindivisionId, long orgId) {
        this.goodsId = goodsId;
        this.source = source;
        this.qty = qty;
        this.admindivisionId = admindivisionId;
        this.orgId = orgId;
    }

    public static MalMatGoodsInitParam buildGeneralParam(long goodsId, String source, BigDecimal qty, String admindivisionId, long orgId) {
        return new MalMatGoodsInitParam(goodsId, source, qty, admindivisionId, orgId);
    }

    public void setCompareId(long compareId) {
        this.compareId = compareId;
    }
}
