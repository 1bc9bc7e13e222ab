/*
 * Carries a search's conditions, sort and page as plain settings; of these, only the condition
 * list can be read back, through its getter.
 */
package kd.scm.common.es.storage;

import java.util.List;

/**
 * A search: its conditions (all must hold), sort and page.
 */
public class EsSearchParam {

    private int pageNum;

    private int pageSize;

    /**
     * Null until set, so a searcher that loops over it needs it set first.
     */
    private List<EsFilterField> esFilterFields;

    private EsSortField[] esSortFields;

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public void setEsFilterFields(List<EsFilterField> esFilterFields) {
        this.esFilterFields = esFilterFields;
    }

    public void setEsSortFields(EsSortField[] esSortFields) {
        this.esSortFields = esSortFields;
    }
}
