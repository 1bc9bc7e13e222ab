package kd.scm.mal.business.placeorder.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * What keeps goods from being ordered, one text each.
 */
public class MalPlaceOrderValidateResult {

    private final List<String> errorInfos = new ArrayList<>();

    public List<String> getErrorInfos() {
        return errorInfos;
    }
}
