package kd.scm.mal.business.stock.service;

import java.math.BigDecimal;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.StockEnum;
import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * Stock checks of mall goods.
 */
public class MalStockService {

    /**
     * Whether the goods can supply the quantity: the mall's own goods when they keep no stock ("")
     * or their stock covers it, an outside platform's goods unless the platform says sold out.
     */
    public boolean validGoodsStock(MalGoods malGoods, BigDecimal qty) {
        String stockDesc = malGoods.getStockDesc();
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
            return "".equals(stockDesc) || qty.compareTo(new BigDecimal(stockDesc)) <= 0;
        }
        return !StockEnum.SOLDOUT.getName().equals(stockDesc);
    }
}
