package kd.scm.mal.business.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.mal.business.model.comment.MalCommentEsSearchParam;
import kd.scm.mal.business.model.comment.MalCommentEsSearchResult;

/**
 * Searches goods comments (entity mal_goodscomment: goodsid, billstatus, createtime, ...): the
 * comments that pass every condition of the search are counted.
 */
public class MalCommentEsSearchService {

    public MalCommentEsSearchResult search(MalCommentEsSearchParam param) {
        List<QFilter> filters = new ArrayList<>();
        for (EsFilterField field : param.getEsSearchParam().getEsFilterFields()) {
            filters.add(field.toQFilter());
        }
        return new MalCommentEsSearchResult(QueryServiceHelper.query("mal_goodscomment", "id", filters.toArray(new QFilter[0])).size());
    }
}
