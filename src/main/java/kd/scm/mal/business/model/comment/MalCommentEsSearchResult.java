package kd.scm.mal.business.model.comment;

/**
 * What a search of goods comments found: how many comments pass its conditions.
 */
public class MalCommentEsSearchResult {

    private final long totals;

    public MalCommentEsSearchResult(long totals) {
        this.totals = totals;
    }

    public long getTotals() {
        return totals;
    }
}
