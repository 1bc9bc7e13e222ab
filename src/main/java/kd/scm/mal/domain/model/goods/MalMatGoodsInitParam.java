package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

/**
 * What a goods is looked up with: its id (0 for an outside platform's goods not yet in the mall,
 * found by its sku) and source, the quantity to price, the delivery admin division and the
 * purchasing org.
 */
public class MalMatGoodsInitParam {

    final long goodsId;

    String sku;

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

    public static MalMatGoodsInitParam buildGeneralParamWithSku(long goodsId, String sku, String source, BigDecimal qty, String admindivisionId, long orgId) {
        MalMatGoodsInitParam param = new MalMatGoodsInitParam(goodsId, source, qty, admindivisionId, orgId);
        param.sku = sku;
        return param;
    }

    public void setCompareId(long compareId) {
        this.compareId = compareId;
    }
}
