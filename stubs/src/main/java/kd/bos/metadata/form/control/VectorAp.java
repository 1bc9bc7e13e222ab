// Stand-in for the form platform (kd.bos): the metadata of a vector icon.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {

    public VectorAp() {
        super("vector");
    }

    public void setNeedHoverClass(boolean needHoverClass) {
        properties.put("hover", needHoverClass);
    }

    public void setfontClass(String fontClass) {
        properties.put("fontClass", fontClass);
    }
}
