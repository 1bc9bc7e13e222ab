/*
 * Wraps the general search settings of a comment search; the comment searcher reads its conditions
 * through getEsSearchParam, so it must be set first.
 */
package kd.scm.mal.business.model.comment;

import kd.scm.common.es.storage.EsSearchParam;

/**
 * A search of goods comments.
 */
public class MalCommentEsSearchParam {

    private EsSearchParam esSearchParam;

    public EsSearchParam getEsSearchParam() {
        return esSearchParam;
    }

    public void setEsSearchParam(EsSearchParam esSearchParam) {
        this.esSearchParam = esSearchParam;
    }
}
