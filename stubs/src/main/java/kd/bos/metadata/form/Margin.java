// Stand-in for the form platform (kd.bos): a control's margins.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {

    private final Map<String, Object> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("t", top);
    }

    public void setLeft(String left) {
        sides.put("l", left);
    }

    public void setRight(String right) {
        sides.put("r", right);
    }

    public void setBottom(String bottom) {
        sides.put("b", bottom);
    }

    public Map<String, Object> toMap() {
        return sides;
    }
}
