package kd.scm.mal.domain.service;

import java.math.BigDecimal;

import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * Shows a goods' ladder prices.
 */
public interface MalLadderPriceRangeService {

    /** HTML of the goods' ladder price steps, the step of the quantity marked. */
    String getLadderPriceContent(MalGoods malGoods, BigDecimal qty, String unitName, String currencySign);
}
