// Stand-in for the form platform (kd.bos): the metadata of a flex panel.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    public FlexPanelAp() {
        super("flexpanel");
    }

    public void setGrow(int grow) {
        properties.put("grow", grow);
    }

    public void setShrink(int shrink) {
        properties.put("shrink", shrink);
    }

    public void setAlignContent(String alignContent) {
        properties.put("ac", alignContent);
    }

    public void setWrap(boolean wrap) {
        properties.put("wrap", wrap);
    }

    public void setAlignItems(String alignItems) {
        properties.put("ai", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        properties.put("jc", justifyContent);
    }

    public void setIndex(int index) {
        properties.put("index", index);
    }
}
