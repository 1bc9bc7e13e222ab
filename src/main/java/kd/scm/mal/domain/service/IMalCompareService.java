package kd.scm.mal.domain.service;

import java.util.Set;

/**
 * The goods a user has put side by side to compare.
 */
public interface IMalCompareService {

    /** Adds the goods; the user's number of goods to compare, or a business error. */
    int addCompareRecord(Long goodsId, long userId, int compareType);

    /** Adds those of the goods not yet compared, while there is room. */
    void addCompareRecords(Set<Long> goodsIds, long userId, int compareType);

    /** Removes the goods (null: all of them) from the user's comparison. */
    void deleteCompareRecords(Set<Long> goodsIds, long userId);
}
