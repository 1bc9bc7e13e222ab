package kd.scm.mal.formplugin.util;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;

/**
 * 加入我的常买：我的常买是当前用户名为“我的常买”的采购方案，没有时新建
 */
public class MalAddToOftenBuyUtil {

    static final String OFTEN_BUY = "我的常买";

    /** Adds the goods not yet in the list, each at its minimum quantity (at least 1); true when all are in it. */
    public static boolean add(List<String> goodsIds) {
        DynamicObject oftenBuy = MalShopCartUtil.getOftenBuy();
        DynamicObject scheme;
        if (oftenBuy == null) {
            long userId = RequestContext.get().getCurrUserId();
            scheme = ORM.create().newDynamicObject("mal_purscheme");
            scheme.set("name", OFTEN_BUY);
            scheme.set("creator", userId);
            scheme.set("status", "A");
            scheme.set("enable", "1");
        } else {
            scheme = BusinessDataServiceHelper.loadSingle(oftenBuy.getLong("id"), "mal_purscheme");
        }
        DynamicObjectCollection entries = scheme.getDynamicObjectCollection("goodsentry");
        Set<String> present = new HashSet<>();
        entries.forEach(entry -> present.add(entry.getString("goods")));
        for (String goodsId : goodsIds) {
            DynamicObject goods = BusinessDataServiceHelper.loadSingle(Long.valueOf(goodsId), "pbd_goods");
            if (goods != null && present.add(goodsId)) {
                DynamicObject entry = ORMUtil.newDynamicObject(entries.getDynamicObjectType());
                entry.set("goods", goods);
                entry.set("unit", goods.getLong("unit"));
                entry.set("qty", goods.getBigDecimal("minorderqty").max(BigDecimal.ONE));
                entries.add(entry);
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        return present.containsAll(goodsIds);
    }
}
