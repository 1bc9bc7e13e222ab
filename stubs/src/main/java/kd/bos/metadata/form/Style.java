// Stand-in for the form platform (kd.bos): a control's style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {

    private Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> style = new LinkedHashMap<>();
        if (margin != null) {
            style.put("m", margin.toMap());
        }
        return style;
    }
}
