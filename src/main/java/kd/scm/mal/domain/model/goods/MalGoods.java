package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ecplatform.EcPlatformServer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.StockEnum;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.malcore.domain.LadderPriceInfo;

/**
 * A mall goods (entity pbd_goods) as it stands for one purchase: priced for a quantity and org,
 * with its stock text. The mall's own goods take their ladder price for the quantity, else their
 * tax price, and their stock quantity ("" when stock is not kept). Goods of an outside platform
 * take price and stock from that platform for the delivery area; a sku the platform does not know
 * is priced 0 and sold out.
 */
public class MalGoods {

    private final DynamicObject goods;

    private final String platform;

    private final long orgId;

    private BigDecimal taxPrice;

    private String stockDesc;

    private List<ComparePriceInfo> comparePrices;

    private MalGoods(DynamicObject goods, MalMatGoodsInitParam param, List<LadderPriceInfo> ladder) {
        this.goods = goods;
        this.platform = param.source == null ? goods.getString("source") : param.source;
        this.orgId = param.orgId;
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform)) {
            taxPrice = goods.getBigDecimal("taxprice");
            for (LadderPriceInfo step : ladder == null ? List.<LadderPriceInfo>of() : ladder) {
                if (step.contains(param.qty)) {
                    taxPrice = step.getTaxPrice();
                }
            }
            stockDesc = goods.get("stockqty") == null || "".equals(goods.getString("stockqty")) ? ""
                : goods.getBigDecimal("stockqty").stripTrailingZeros().toPlainString();
        } else {
            Map<String, Object> answer = EcPlatformServer.query(platform, goods.getString("number"), param.admindivisionId);
            taxPrice = answer == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(answer.get("price")));
            stockDesc = answer == null ? StockEnum.SOLDOUT.getName() : String.valueOf(answer.get("stock"));
        }
    }

    /** The goods of the params that exist, by goods id; ecSync also stores outside platforms' prices. */
    public static Map<Long, MalGoods> batchInstance(List<MalMatGoodsInitParam> params, boolean withComparePrices, boolean ecSync) {
        List<Long> ids = new ArrayList<>();
        params.forEach(param -> ids.add(param.goodsId));
        Map<Long, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("pbd_goods", "*", new QFilter("id", "in", ids).toArray())) {
            rows.put(row.getLong("id"), row);
        }
        Map<Long, Map<Long, List<LadderPriceInfo>>> laddersByOrg = new HashMap<>();
        Map<Long, MalGoods> found = new LinkedHashMap<>();
        for (MalMatGoodsInitParam param : params) {
            DynamicObject row = rows.get(param.goodsId);
            if (row == null) {
                continue;
            }
            MalGoods malGoods = new MalGoods(row, param,
                laddersByOrg.computeIfAbsent(param.orgId, org -> batchGetLadderPrice(ids, org)).get(param.goodsId));
            if (withComparePrices) {
                malGoods.comparePrices = new ArrayList<>();
                for (DynamicObject compare : QueryServiceHelper.query("mal_compareprice", "result,pageid", new QFilter("goods", "=", param.goodsId)
                    .and(new QFilter("creator", "=", RequestContext.get().getCurrUserId())).toArray(), "pageid")) {
                    malGoods.comparePrices.add(new ComparePriceInfo(param.goodsId, compare.getString("result"), compare.getLong("pageid")));
                }
            }
            if (ecSync && !EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.platform)) {
                row.set("taxprice", malGoods.taxPrice);
                SaveServiceHelper.save(new DynamicObject[] {row});
            }
            found.put(param.goodsId, malGoods);
        }
        return found;
    }

    /** The goods of these ids, each priced for one unit at the org. */
    public static Map<Long, MalGoods> batchInstance(Set<Long> goodsIds, boolean withComparePrices, boolean ecSync, Long orgId) {
        List<MalMatGoodsInitParam> params = new ArrayList<>();
        for (Long goodsId : goodsIds) {
            params.add(MalMatGoodsInitParam.buildGeneralParam(goodsId, null, BigDecimal.ONE, null, orgId));
        }
        return batchInstance(params, withComparePrices, ecSync);
    }

    /** The ladder prices of the goods that have any for the org (or for every org, org 0), by goods id. */
    public static Map<Long, List<LadderPriceInfo>> batchGetLadderPrice(List<Long> goodsIds, long orgId) {
        Map<Long, List<LadderPriceInfo>> ladders = new HashMap<>();
        QFilter filter = new QFilter("id", "in", goodsIds).and(new QFilter("ladderprices.org", "in", List.of(0L, orgId)));
        for (DynamicObject step : QueryServiceHelper.query("pbd_goods", "id,ladderprices.qtyfrom qtyfrom,ladderprices.qtyto qtyto,ladderprices.taxprice taxprice",
            filter.toArray(), "id,ladderprices.qtyfrom")) {
            BigDecimal qtyTo = step.get("qtyto") == null ? null : step.getBigDecimal("qtyto");
            ladders.computeIfAbsent(step.getLong("id"), id -> new ArrayList<>())
                .add(new LadderPriceInfo(step.getBigDecimal("qtyfrom"), qtyTo, step.getBigDecimal("taxprice")));
        }
        return ladders;
    }

    /** The price now less the goods' last price before it (0 when it has none). */
    public BigDecimal getPriceChange() {
        return goods.get("lastprice") == null ? BigDecimal.ZERO : taxPrice.subtract(goods.getBigDecimal("lastprice"));
    }

    /** The price now less an earlier price. */
    public BigDecimal priceChange(BigDecimal oldPrice) {
        return taxPrice.subtract(oldPrice);
    }

    public Long getId() {
        return goods.getLong("id");
    }

    public String getProductId() {
        return goods.getString("id");
    }

    public String getNumber() {
        return goods.getString("number");
    }

    public String getName() {
        return goods.getString("name");
    }

    public String getModel() {
        return goods.getString("model");
    }

    public String getThumbnail() {
        return goods.getString("thumbnail");
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public Long getTaxrateId() {
        return goods.getLong("taxrate");
    }

    public String getProtocolBillno() {
        return goods.getString("protocol");
    }

    public Long getProductUnitID() {
        return goods.getLong("unit");
    }

    public int getLeadtime() {
        return goods.getInt("leadtime");
    }

    public BigDecimal getMinOrderQty() {
        return goods.getBigDecimal("minorderqty");
    }

    public String getMallStatus() {
        return goods.getString("mallstatus");
    }

    public long getOrgId() {
        return orgId;
    }

    public List<ComparePriceInfo> getComparePrices() {
        return comparePrices;
    }

    public String getStockDesc() {
        return stockDesc;
    }

    public String getPlatform() {
        return platform;
    }
}
