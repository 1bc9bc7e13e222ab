package kd.scm.mal.domain.model.recommend;

import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * What goods are recommended for: a goods whose kind the recommendations share.
 */
public class RecommendRule {

    private MalGoods malGoods;

    public MalGoods getMalGoods() {
        return malGoods;
    }

    public void setMalGoods(MalGoods malGoods) {
        this.malGoods = malGoods;
    }
}
