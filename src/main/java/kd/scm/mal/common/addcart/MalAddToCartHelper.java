package kd.scm.mal.common.addcart;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

/**
 * Adds goods to the current user's cart (entity mal_shopcartbill) of the user's org (or of every org, org 0).
 */
public class MalAddToCartHelper {

    /** Adds the quantity to the user's cart row of the goods, or makes one; false when the goods is unknown. */
    public static boolean addCartNew(Long goodsId, String source, BigDecimal qty) {
        DynamicObject goods = BusinessDataServiceHelper.loadSingle(goodsId, "pbd_goods");
        if (goods == null) {
            return false;
        }
        long userId = RequestContext.get().getCurrUserId();
        long orgId = RequestContext.get().getOrgId();
        DynamicObject[] rows = BusinessDataServiceHelper.load("mal_shopcartbill", "*", new QFilter("person", "=", userId)
            .and(new QFilter("goods", "=", goodsId)).and(new QFilter("org", "in", List.of(0L, orgId))).toArray());
        DynamicObject bill = rows.length > 0 ? rows[0] : ORM.create().newDynamicObject("mal_shopcartbill");
        if (rows.length == 0) {
            Map<String, Object> goodsRef = new LinkedHashMap<>();
            goodsRef.put("id", goodsId);
            goodsRef.put("number", goods.getString("number"));
            bill.set("person", userId);
            bill.set("goods", goodsRef);
            bill.set("goodsource", source);
            bill.set("supplier", goods.get("supplier"));
            bill.set("org", orgId);
        }
        BigDecimal total = bill.getBigDecimal("qty").add(qty);
        bill.set("qty", total);
        // Priced as the cart prices its rows: at the row's quantity, from the goods' source, for the org.
        BigDecimal price = MalGoods.batchInstance(List.of(MalMatGoodsInitParam.buildGeneralParam(goodsId, source, total, null, orgId)), false, false)
            .get(goodsId).getTaxPrice();
        bill.set("taxprice", price);
        bill.set("taxamount", price.multiply(total));
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return true;
    }
}
