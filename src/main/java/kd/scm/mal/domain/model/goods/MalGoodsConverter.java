package kd.scm.mal.domain.model.goods;

/**
 * Turns a goods into what a page keeps of it.
 */
public class MalGoodsConverter {

    public static GoodsInfo convert2GoodsInfo(MalGoods malGoods) {
        GoodsInfo info = new GoodsInfo();
        info.setProductId(String.valueOf(malGoods.getId()));
        info.setNumber(malGoods.getNumber());
        info.setName(malGoods.getProductName());
        info.setSource(malGoods.getProductSource());
        info.setTaxPrice(malGoods.getTaxPrice());
        return info;
    }
}
