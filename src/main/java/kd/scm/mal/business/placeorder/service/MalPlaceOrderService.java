package kd.scm.mal.business.placeorder.service;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * Checks before goods are ordered.
 */
public class MalPlaceOrderService {

    /**
     * Each goods to order must exist, be on sale, have a price above 0 and be ordered at least at
     * its minimum quantity; with checkStock, an outside platform's goods must be in stock (the
     * mall's own stock is checked by the caller, which knows whether it is limited).
     */
    public MalPlaceOrderValidateResult validateGoodsForPlaceOrder(Map<Long, BigDecimal> goodsIdToQty, Map<Long, MalGoods> malGoodsMap, boolean checkStock, long orgId) {
        MalPlaceOrderValidateResult result = new MalPlaceOrderValidateResult();
        goodsIdToQty.forEach((goodsId, qty) -> {
            MalGoods malGoods = malGoodsMap.get(goodsId);
            if (malGoods == null) {
                result.getErrorInfos().add(MessageFormat.format(ResManager.loadKDString("商品{0}已失效", "MalPlaceOrderService_0", "scm-mal-business"), String.valueOf(goodsId)));
            } else if (!MallStatusEnum.SOLD.getVal().equals(malGoods.getMallStatus())) {
                result.getErrorInfos().add(MessageFormat.format(ResManager.loadKDString("商品{0}已下架", "MalPlaceOrderService_1", "scm-mal-business"), malGoods.getNumber()));
            } else if (malGoods.getTaxPrice().compareTo(BigDecimal.ZERO) <= 0) {
                result.getErrorInfos().add(MessageFormat.format(ResManager.loadKDString("商品{0}价格异常", "MalPlaceOrderService_2", "scm-mal-business"), malGoods.getNumber()));
            } else if (qty.compareTo(malGoods.getMinOrderQty()) < 0) {
                result.getErrorInfos().add(MessageFormat.format(ResManager.loadKDString("商品{0}购买数量小于最小起订量{1}", "MalPlaceOrderService_3", "scm-mal-business"),
                    malGoods.getNumber(), malGoods.getMinOrderQty().stripTrailingZeros().toPlainString()));
            } else if (checkStock && !EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())
                && !MalBusinessFactory.serviceOf(MalStockService.class).validGoodsStock(malGoods, qty)) {
                result.getErrorInfos().add(MessageFormat.format(ResManager.loadKDString("商品{0}库存不足", "MalPlaceOrderService_4", "scm-mal-business"), malGoods.getNumber()));
            }
        });
        return result;
    }
}
