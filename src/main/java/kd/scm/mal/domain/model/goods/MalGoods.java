package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ecplatform.EcPlatformServer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.StockEnum;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * A mall goods (entity pbd_goods) as it stands for one purchase: priced for a quantity and org,
 * with its stock text. The mall's own goods take their ladder price for the quantity, else their
 * tax price, and their stock quantity ("" when stock is not kept). Goods of an outside platform
 * take price, stock and delivery promise from that platform for the delivery area; a sku the
 * platform does not know is priced 0 and sold out.
 * Its similar goods are the goods of its spu, one row of sale attribute values a dimension
 * (saleattrs: dim, name, value); its same-kind goods are the other goods of its samegoods key.
 * A detail page keeps the goods it shows in a cache by page id and goods id.
 */
public class MalGoods {

    private static final Map<String, MalGoods> CACHE = new ConcurrentHashMap<>();

    private final DynamicObject goods;

    private final String platform;

    private final long orgId;

    private final List<LadderPriceInfo> ladderPrices;

    private final GoodsInfo goodsInfo;

    private BigDecimal taxPrice;

    private String stockDesc;

    private String promiseTips;

    private List<ComparePriceInfo> comparePrices;

    private List<DynamicObject> spuGoods;

    private List<MalSimilarGoods> similarGoods;

    private List<MalSameKindGoods> sameKindGoods;

    private MalGoods(DynamicObject goods, MalMatGoodsInitParam param, List<LadderPriceInfo> ladder) {
        this.goods = goods;
        this.platform = param.source == null ? goods.getString("source") : param.source;
        this.orgId = param.orgId;
        this.ladderPrices = ladder == null ? List.of() : ladder;
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform)) {
            taxPrice = goods.getBigDecimal("taxprice");
            for (LadderPriceInfo step : ladderPrices) {
                if (step.contains(param.qty)) {
                    taxPrice = step.getTaxPrice();
                }
            }
            stockDesc = goods.get("stockqty") == null || "".equals(goods.getString("stockqty")) ? ""
                : goods.getBigDecimal("stockqty").stripTrailingZeros().toPlainString();
        } else {
            setShippingAddress(param.admindivisionId);
        }
        goodsInfo = MalGoodsConverter.convert2GoodsInfo(this);
    }

    /**
     * The goods of the param, or null when it is neither in the mall nor known to its platform;
     * withSimilar loads its similar goods, withSameKind its same-kind goods.
     */
    public static MalGoods of(MalMatGoodsInitParam param, boolean withSimilar, boolean withSameKind) {
        MalGoods malGoods;
        if (param.goodsId == 0L) {
            Map<String, Object> answer = EcPlatformServer.query(param.source, param.sku, param.admindivisionId);
            malGoods = answer == null ? null : new MalGoods(platformGoods(param.source, param.sku, answer), param, null);
        } else {
            malGoods = batchInstance(List.of(param), true, false).get(param.goodsId);
        }
        if (malGoods != null && withSimilar) {
            malGoods.similarGoods = malGoods.similarGoods();
        }
        if (malGoods != null && withSameKind) {
            malGoods.sameKindGoods = new ArrayList<>();
            if (malGoods.isSamekind()) {
                QFilter sameKind = new QFilter("samegoods", "=", malGoods.goods.getString("samegoods")).and(new QFilter("id", "!=", malGoods.getId()));
                for (DynamicObject other : QueryServiceHelper.query("pbd_goods", "id,taxprice,unit.name unit,supplier.name supplier", sameKind.toArray(), "id")) {
                    malGoods.sameKindGoods.add(new MalSameKindGoods(other.getLong("id"), other.getBigDecimal("taxprice"), other.getString("unit"), other.getString("supplier")));
                }
            }
        }
        return malGoods;
    }

    /** An outside platform's sku as a goods row of the mall (id 0 until it is synced). */
    private static DynamicObject platformGoods(String source, String sku, Map<String, Object> answer) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("pbd_goods"));
        answer.forEach((key, value) -> {
            if (!List.of("price", "stock", "areas", "promise").contains(key)) {
                row.set(key, value);
            }
        });
        row.set("id", 0L);
        row.set("number", sku);
        row.set("source", source);
        row.set("taxprice", answer.get("price"));
        row.set("mallstatus", MallStatusEnum.SOLD.getVal());
        return row;
    }

    /** The mall goods ids of an outside platform's skus, adding to the mall those it lacks. */
    public static Map<String, Long> ecSync(List<String> skus, String platform) {
        Map<String, Long> ids = new LinkedHashMap<>();
        for (String sku : skus) {
            DynamicObject stored = QueryServiceHelper.queryOne("pbd_goods", "id", new QFilter("number", "=", sku).and(new QFilter("source", "=", platform)).toArray());
            Map<String, Object> answer = stored == null ? EcPlatformServer.query(platform, sku, null) : null;
            if (stored != null) {
                ids.put(sku, stored.getLong("id"));
            } else if (answer != null) {
                DynamicObject row = platformGoods(platform, sku, answer);
                row.set("id", null);
                SaveServiceHelper.save(new DynamicObject[] {row});
                ids.put(sku, row.getLong("id"));
            }
        }
        return ids;
    }

    /** Starts the sync of the skus; the page does not wait for it (here it runs at once). */
    public static void asyncEcSync(List<String> skus, String platform) {
        ecSync(skus, platform);
    }

    public static MalGoods getFromCache(String pageId, Long goodsId) {
        return CACHE.get(pageId + "#" + goodsId);
    }

    public static void cache(String pageId, Long goodsId, MalGoods malGoods) {
        if (malGoods != null) {
            CACHE.put(pageId + "#" + goodsId, malGoods);
        }
    }

    public static void removeCache(String pageId, Long goodsId) {
        CACHE.remove(pageId + "#" + goodsId);
    }

    /** Delivers to the admin division: an outside platform's goods take its stock and promise there. */
    public void setShippingAddress(String admindivisionId) {
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform)) {
            return;
        }
        Map<String, Object> answer = EcPlatformServer.query(platform, goods.getString("number"), admindivisionId);
        taxPrice = answer == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(answer.get("price")));
        stockDesc = answer == null ? StockEnum.SOLDOUT.getName() : String.valueOf(answer.get("stock"));
        promiseTips = answer == null || answer.get("promise") == null ? null : String.valueOf(answer.get("promise"));
    }

    /**
     * One MalSimilarGoods a sale attribute dimension of this goods, with the values the goods of
     * its spu have there, this goods' value selected.
     */
    private List<MalSimilarGoods> similarGoods() {
        List<MalSimilarGoods> dims = new ArrayList<>();
        for (DynamicObject attr : goods.getDynamicObjectCollection("saleattrs")) {
            Map<String, MalSaleAttr> values = new LinkedHashMap<>();
            for (DynamicObject other : getSpuGoods()) {
                String value = saleValue(other, attr.getInt("dim"));
                if (value != null) {
                    values.computeIfAbsent(value, v -> new MalSaleAttr(v, v.equals(attr.getString("value"))))
                        .getSkuIds().add(EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform) ? (Object) other.getLong("id") : other.getString("number"));
                }
            }
            dims.add(new MalSimilarGoods(attr.getInt("dim"), attr.getString("name"), new ArrayList<>(values.values())));
        }
        return dims;
    }

    private List<DynamicObject> getSpuGoods() {
        if (spuGoods == null) {
            String spu = goods.getString("spu");
            spuGoods = spu == null ? List.of() : List.of(BusinessDataServiceHelper.load("pbd_goods", "*", new QFilter("spu", "=", spu).toArray(), "id"));
        }
        return spuGoods;
    }

    private static String saleValue(DynamicObject goods, int dim) {
        for (DynamicObject attr : goods.getDynamicObjectCollection("saleattrs")) {
            if (attr.getInt("dim") == dim) {
                return attr.getString("value");
            }
        }
        return null;
    }

    /**
     * The goods of the spu that has the value in the dimension and this goods' values in every
     * other: its id (the mall's own goods) or sku, or null when there is none.
     */
    public String getSimilarSku(int dim, String saleValue) {
        for (DynamicObject other : getSpuGoods()) {
            boolean same = saleValue.equals(saleValue(other, dim));
            for (DynamicObject attr : goods.getDynamicObjectCollection("saleattrs")) {
                same &= attr.getInt("dim") == dim || attr.getString("value").equals(saleValue(other, attr.getInt("dim")));
            }
            if (same) {
                return EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform) ? other.getString("id") : other.getString("number");
            }
        }
        return null;
    }

    /** Whether another value can be chosen in some sale attribute dimension. */
    public boolean isSimilar() {
        return similarGoods != null && similarGoods.stream().anyMatch(dim -> dim.getMalSaleAttrs().size() > 1);
    }

    public boolean isSamekind() {
        return goods.getString("samegoods") != null;
    }

    public List<MalSimilarGoods> getMalSimilarGoodsList() {
        return similarGoods;
    }

    /** The similar goods, on sale or not. */
    public List<MalSimilarGoods> getAllSelfSimilarGoodsList() {
        return similarGoods;
    }

    public List<MalSameKindGoods> getMalSameKindGoods() {
        return sameKindGoods;
    }

    public GoodsInfo getGoodsInfo() {
        return goodsInfo;
    }

    public List<LadderPriceInfo> getLadderPrices() {
        return ladderPrices;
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
        return goodsInfo.getProductId();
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

    public String getProductSource() {
        return platform;
    }

    public String getProductName() {
        return goods.getString("name");
    }

    public String getProductModel() {
        return goods.getString("model");
    }

    public String getProductNumber() {
        return goods.getString("number");
    }

    public String getMaterialId() {
        return goods.getString("material");
    }

    public long getCategoryId() {
        return goods.getLong("category");
    }

    public String getCategoryName() {
        return goods.getString("category.name");
    }

    public DynamicObject getTaxRate() {
        return goods.getDynamicObject("taxrate");
    }

    public String getCentralpurtype() {
        return goods.getString("centralpurtype");
    }

    public String getSalesDesc() {
        return goods.getString("salesdesc");
    }

    public BigDecimal getShopPrice() {
        return goods.getBigDecimal("shopprice");
    }

    public String getSupplierName() {
        return goods.getString("supplier.name");
    }

    public String getSupplierPhone() {
        return goods.getString("supplier.phone");
    }

    /** The outside platform's delivery promise for the address, or null. */
    public String getPromiseTips() {
        return promiseTips;
    }

    /** Who ships the goods, before the delivery promise. */
    public String getTipsContent() {
        return getSupplierName() == null ? "" : "由" + getSupplierName() + "发货并提供售后服务。";
    }

    public String getNoReasonToReturnText() {
        return goods.getString("noreasontoreturn");
    }

    public String getProductDetail() {
        return goods.getString("detail");
    }

    public String getSpecification() {
        return goods.getString("specification");
    }

    public String getPackinglist() {
        return goods.getString("packinglist");
    }

    public String getGuarantee() {
        return goods.getString("guarantee");
    }

    public String getBarcode() {
        return goods.getString("barcode");
    }

    public String getPicture1() {
        return goods.getString("picture1");
    }

    public String getPicture2() {
        return goods.getString("picture2");
    }

    public String getPicture3() {
        return goods.getString("picture3");
    }

    public String getPicture4() {
        return goods.getString("picture4");
    }
}
