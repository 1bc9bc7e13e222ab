/*
 * Keeps one user's goods comparison list as rows of mal_compare, keyed by creator and goods, each
 * with a comparetype. An add checks for a duplicate row first, then checks the cap of MAX_COMPARE
 * rows, and only then saves one row. Every check and count is a fresh query against the store, and
 * the class holds no state of its own.
 */
package kd.scm.mal.domain.service.impl;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.domain.service.IMalCompareService;

/**
 * Compare records in the store (entity mal_compare: creator, goods, comparetype); a user compares
 * at most 10 goods.
 */
public class MalCompareServiceImpl implements IMalCompareService {

    /**
     * Cap on rows per creator; addCompareRecord refuses once 10 rows exist, so these methods never
     * grow a list past 10.
     */
    static final int MAX_COMPARE = 10;

    /**
     * The duplicate check runs first, so a goods that is already compared in a full list is
     * reported as compared, not as over the limit. The return is a new count taken after the save:
     * 3 rows before gives 4.
     */
    @Override
    public int addCompareRecord(Long goodsId, long userId, int compareType) {
        if (isCompared(goodsId, userId)) {
            throw new KDBizException(ResManager.loadKDString("该商品已加入对比。", "MalCompareServiceImpl_0", "scm-mal-domain"));
        }
        if (count(userId) >= MAX_COMPARE) {
            throw new KDBizException(ResManager.loadKDString("最多只能对比10个商品。", "MalCompareServiceImpl_1", "scm-mal-domain"));
        }
        save(goodsId, userId, compareType);
        return count(userId);
    }

    @Override
    public void addCompareRecords(Set<Long> goodsIds, long userId, int compareType) {
        // Goods that are already compared or over the cap are skipped without an error. The count
        // is queried again for each goods, so with 8 rows and 5 new goods only the first two are
        // saved.
        for (Long goodsId : goodsIds) {
            if (!isCompared(goodsId, userId) && count(userId) < MAX_COMPARE) {
                save(goodsId, userId, compareType);
            }
        }
    }

    @Override
    public void deleteCompareRecords(Set<Long> goodsIds, long userId) {
        QFilter filter = new QFilter("creator", "=", userId);
        // A null set removes every compare row of the user, not none.
        if (goodsIds != null) {
            filter.and(new QFilter("goods", "in", goodsIds));
        }
        DeleteServiceHelper.delete("mal_compare", filter.toArray());
    }

    private boolean isCompared(Long goodsId, long userId) {
        return QueryServiceHelper.exists("mal_compare", new QFilter("creator", "=", userId).and(new QFilter("goods", "=", goodsId)).toArray());
    }

    private int count(long userId) {
        return QueryServiceHelper.query("mal_compare", "id", new QFilter("creator", "=", userId).toArray()).size();
    }

    private void save(Long goodsId, long userId, int compareType) {
        DynamicObject record = ORM.create().newDynamicObject("mal_compare");
        record.set("creator", userId);
        record.set("goods", goodsId);
        record.set("comparetype", compareType);
        SaveServiceHelper.save(new DynamicObject[] {record});
    }
}
