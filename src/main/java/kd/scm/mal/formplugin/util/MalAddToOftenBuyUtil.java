/*
 * Puts goods into the current user's often-buy purchase scheme, the mal_purscheme row that
 * MalShopCartUtil.getOftenBuy finds by creator and the OFTEN_BUY name. A new scheme is built when
 * there is none. The list form turns the ids into a map with no quantities and hands it to the map
 * form. The map form loads the full scheme, adds one goodsentry row per goods not yet listed and
 * saves the scheme once.
 */
package kd.scm.mal.formplugin.util;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    /**
     * getOftenBuy matches on this name, so a renamed scheme is no longer found and the next add
     * builds another one.
     */
    static final String OFTEN_BUY = "我的常买";

    /** Adds the goods not yet in the list, each at its minimum quantity (at least 1); true when all are in it. */
    public static boolean add(List<String> goodsIds) {
        // Insertion order keeps the ids' order and a repeated id collapses to one key; an id that
        // is not a number throws NumberFormatException.
        Map<Long, BigDecimal> goodsIdToQty = new LinkedHashMap<>();
        goodsIds.forEach(goodsId -> goodsIdToQty.put(Long.valueOf(goodsId), null));
        return add(goodsIdToQty);
    }

    /** Adds the goods not yet in the list at their quantity (none: the minimum, at least 1); true when all are in it. */
    public static boolean add(Map<Long, BigDecimal> goodsIdToQty) {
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
            // queryOne brings back only id and name, so the full scheme with its goodsentry rows
            // is loaded before anything is added.
            scheme = BusinessDataServiceHelper.loadSingle(oftenBuy.getLong("id"), "mal_purscheme");
        }
        DynamicObjectCollection entries = scheme.getDynamicObjectCollection("goodsentry");
        Set<String> present = new HashSet<>();
        entries.forEach(entry -> present.add(entry.getString("goods")));
        goodsIdToQty.forEach((goodsId, qty) -> {
            DynamicObject goods = BusinessDataServiceHelper.loadSingle(goodsId, "pbd_goods");
            // Goods that do not load are skipped; present.add is false for goods already listed,
            // so no goods gets a second row.
            if (goods != null && present.add(String.valueOf(goodsId))) {
                DynamicObject entry = ORMUtil.newDynamicObject(entries.getDynamicObjectType());
                entry.set("goods", goods);
                entry.set("unit", goods.getLong("unit"));
                // With no quantity given, minorderqty 5 gives 5 and minorderqty 0 gives 1.
                entry.set("qty", qty == null ? goods.getBigDecimal("minorderqty").max(BigDecimal.ONE) : qty);
                entries.add(entry);
            }
        });
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        // Goods already in the scheme count as in it, so the result is false only when some goods
        // failed to load. The scheme is saved before this line even when nothing was added.
        return goodsIdToQty.keySet().stream().allMatch(goodsId -> present.contains(String.valueOf(goodsId)));
    }
}
