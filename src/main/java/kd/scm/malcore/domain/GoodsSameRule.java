package kd.scm.malcore.domain;

import java.util.List;

import kd.scm.common.es.storage.EsFilterField;

/**
 * How the same goods of a goods are searched: the conditions and the sort.
 */
public class GoodsSameRule {

    private final List<EsFilterField> esFilterFields;

    private final String sort;

    public GoodsSameRule(List<EsFilterField> esFilterFields, String sort) {
        this.esFilterFields = esFilterFields;
        this.sort = sort;
    }

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public String getSort() {
        return sort;
    }
}
