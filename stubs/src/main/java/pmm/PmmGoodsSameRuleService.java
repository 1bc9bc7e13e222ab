// Stand-in for the goods management app's same-goods rule service, which cannot be had here
// (called through kd.bos.servicehelper.DispatchServiceHelper). The same goods of a goods are
// the goods that share its samegoods key, cheapest first; a goods without one has no rule.
package pmm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.GoodsSameRule;

public class PmmGoodsSameRuleService {

    public static GoodsSameRule getSameGoodsRuleEsFilterByGoodsId(Long goodsId, String source) {
        DynamicObject goods = QueryServiceHelper.queryOne("pbd_goods", "samegoods",
            new QFilter("id", "=", goodsId).and(new QFilter("source", "=", source)).toArray());
        if (goods == null || goods.getString("samegoods") == null) {
            return null;
        }
        return new GoodsSameRule(List.of(new EsFilterField("samegoods", "=", new Object[] {goods.getString("samegoods")})), "taxprice asc");
    }
}
