package kd.scm.mal.domain.service;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.es.storage.EsFilterField;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.recommend.RecommendRule;
import kd.scm.mal.domain.model.recommend.SearchParam;

/**
 * Turns recommendation rules into a goods search: goods of a rule's goods' category, other than
 * that goods; the rules are joined with or.
 */
public class MalConverRuleService {

    public SearchParam converRuleToSearchParam(List<RecommendRule> rules) {
        EsFilterField joined = null;
        for (RecommendRule rule : rules) {
            MalGoods malGoods = rule.getMalGoods();
            EsFilterField field = new EsFilterField("category", "=", new Object[] {malGoods.getCategoryId()})
                .and(new EsFilterField("goodsid", "!=", new Object[] {malGoods.getId()}));
            joined = joined == null ? field : joined.or(field);
        }
        List<EsFilterField> fields = new ArrayList<>();
        if (joined != null) {
            fields.add(joined);
        }
        SearchParam param = new SearchParam();
        param.setEsFilterFields(fields);
        return param;
    }
}
