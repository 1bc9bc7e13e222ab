/*
 * Renders a goods' ladder prices as HTML, one div per step in the order getLadderPrices gives.
 * Each step whose range contains the quantity also gets the class current. For example, qty 12
 * marks the step from 10, shown as ≥10个 ¥22.
 */
package kd.scm.mal.domain.service.impl;

import java.math.BigDecimal;

import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.service.MalLadderPriceRangeService;
import kd.scm.malcore.domain.LadderPriceInfo;

/**
 * One line a step, e.g. {@code <div class="ladder current">≥10个 ¥22</div>}.
 */
public class MalLadderPriceRangeServiceImpl implements MalLadderPriceRangeService {

    @Override
    public String getLadderPriceContent(MalGoods malGoods, BigDecimal qty, String unitName, String currencySign) {
        StringBuilder html = new StringBuilder("<div class=\"ladderprice\">");
        for (LadderPriceInfo step : malGoods.getLadderPrices()) {
            // stripTrailingZeros alone would give 10.00 as 1E+1; toPlainString prints it as 10.
            html.append("<div class=\"ladder").append(step.contains(qty) ? " current" : "").append("\">≥")
                .append(step.getQtyFrom().stripTrailingZeros().toPlainString()).append(unitName).append(' ')
                .append(currencySign).append(step.getTaxPrice().stripTrailingZeros().toPlainString()).append("</div>");
        }
        return html.append("</div>").toString();
    }
}
