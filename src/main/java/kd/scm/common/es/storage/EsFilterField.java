/*
 * Builds one search condition that can carry others: and/or append to a list on the receiving
 * condition. toQFilter then turns the whole chain into a stored-row filter, folding each joined
 * condition in the order it was added.
 */
package kd.scm.common.es.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * A search condition: a field compared with values ("=" takes the first, "in" all), joined with
 * others by and/or from left to right.
 */
public class EsFilterField {

    private final String fieldName;

    private final String compareType;

    private final Object[] values;

    private final List<Object[]> joined = new ArrayList<>();

    public EsFilterField(String fieldName, String compareType, Object[] values) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.values = values;
    }

    public EsFilterField and(EsFilterField other) {
        joined.add(new Object[] {"and", other});
        return this;
    }

    public EsFilterField or(EsFilterField other) {
        joined.add(new Object[] {"or", other});
        return this;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public Object[] getValues() {
        return values;
    }

    public List<Object[]> getJoined() {
        return joined;
    }

    /** The condition on the stored rows. */
    public QFilter toQFilter() {
        // Compare types ending in "in" (trimmed, in any case, e.g. " IN ") pass every value as a
        // list. Any other type passes only values[0], so values must hold at least one element.
        boolean many = compareType.trim().toLowerCase().endsWith("in");
        QFilter filter = new QFilter(fieldName, compareType, many ? Arrays.asList(values) : values[0]);
        for (Object[] join : joined) {
            QFilter other = ((EsFilterField) join[1]).toQFilter();
            // The fold runs left to right with no precedence: a.and(b).or(c) gives (a and b) or c.
            // Any tag other than "and" counts as or.
            filter = "and".equals(join[0]) ? filter.and(other) : filter.or(other);
        }
        return filter;
    }
}
