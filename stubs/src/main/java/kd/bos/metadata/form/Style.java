// Stand-in for the form platform (kd.bos): a control's style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {

    private Margin margin;

    private Border border;

    private Padding padding;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> style = new LinkedHashMap<>();
        if (margin != null) {
            style.put("m", margin.toMap());
        }
        if (border != null) {
            style.put("b", border.toMap());
        }
        if (padding != null) {
            style.put("p", padding.toMap());
        }
        return style;
    }
}
