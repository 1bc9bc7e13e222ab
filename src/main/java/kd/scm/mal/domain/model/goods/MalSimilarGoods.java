package kd.scm.mal.domain.model.goods;

import java.util.List;

/**
 * One sale attribute dimension of a goods (e.g. 2, 规格) with the values its similar goods have.
 */
public class MalSimilarGoods {

    private final int dim;

    private final String saleName;

    private final List<MalSaleAttr> malSaleAttrs;

    public MalSimilarGoods(int dim, String saleName, List<MalSaleAttr> malSaleAttrs) {
        this.dim = dim;
        this.saleName = saleName;
        this.malSaleAttrs = malSaleAttrs;
    }

    public int getDim() {
        return dim;
    }

    public String getSaleName() {
        return saleName;
    }

    public List<MalSaleAttr> getMalSaleAttrs() {
        return malSaleAttrs;
    }
}
