package kd.scm.mal.domain.service;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * The price monitor of a goods: its tabs are the user's price comparisons (compareprice), the
 * same goods from other sources (samegoods, pbd_goods rows sharing its samegoods key), its
 * prices of the last half year (historyprice) and those of its org (orgprice), both from
 * mal_historyprice.
 */
public class MalPriceMonitorService {

    /** Whether any tab that is not hidden has data to show for the goods. */
    public boolean checkIsShowPriceMonitorForm(MalGoods malGoods, List<String> invisibletabs) {
        if (malGoods == null) {
            return false;
        }
        QFilter history = new QFilter("goods", "=", malGoods.getId()).and(new QFilter("date", ">=", LocalDate.now().minusMonths(6).toString()));
        DynamicObject goods = QueryServiceHelper.queryOne("pbd_goods", "samegoods", new QFilter("id", "=", malGoods.getId()).toArray());
        String sameKey = goods == null ? null : goods.getString("samegoods");
        return !invisibletabs.contains("compareprice") && malGoods.getComparePrices() != null && !malGoods.getComparePrices().isEmpty()
            || !invisibletabs.contains("samegoods") && sameKey != null
                && QueryServiceHelper.exists("pbd_goods", new QFilter("samegoods", "=", sameKey).and(new QFilter("id", "!=", malGoods.getId())).toArray())
            || !invisibletabs.contains("historyprice") && QueryServiceHelper.exists("mal_historyprice", history.toArray())
            || !invisibletabs.contains("orgprice")
                && QueryServiceHelper.exists("mal_historyprice", new QFilter[] {history, new QFilter("org", "=", malGoods.getOrgId())});
    }
}
