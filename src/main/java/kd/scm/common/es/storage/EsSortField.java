package kd.scm.common.es.storage;

/**
 * A search's sort: a field, ascending or not.
 */
public class EsSortField {

    private final String fieldName;

    private final boolean asc;

    public EsSortField(String fieldName, boolean asc) {
        this.fieldName = fieldName;
        this.asc = asc;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isAsc() {
        return asc;
    }
}
