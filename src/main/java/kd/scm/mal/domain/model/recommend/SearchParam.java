package kd.scm.mal.domain.model.recommend;

import java.util.List;

import kd.scm.common.es.storage.EsFilterField;

/**
 * A goods search handed to the recommendation page: its conditions.
 */
public class SearchParam {

    private List<EsFilterField> esFilterFields;

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public void setEsFilterFields(List<EsFilterField> esFilterFields) {
        this.esFilterFields = esFilterFields;
    }
}
