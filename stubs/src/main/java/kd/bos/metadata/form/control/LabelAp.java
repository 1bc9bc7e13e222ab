// Stand-in for the form platform (kd.bos): the metadata of a label.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    public LabelAp() {
        super("label");
    }

    public void setFontWeight(String fontWeight) {
        properties.put("fw", fontWeight);
    }

    public void setLineHeight(String lineHeight) {
        properties.put("lh", lineHeight);
    }

    public void setTextAlign(String textAlign) {
        properties.put("ta", textAlign);
    }

    public void setLabelStyle(String labelStyle) {
        properties.put("labelStyle", labelStyle);
    }

    public void setRadius(String radius) {
        properties.put("radius", radius);
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        properties.put("autoTextWrap", autoTextWrap);
    }
}
