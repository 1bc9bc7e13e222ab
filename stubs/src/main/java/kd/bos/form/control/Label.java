// Stand-in for the form platform (kd.bos): a text label, clickable like a button.
package kd.bos.form.control;

public class Label extends Button {

    public void setText(String text) {
        getView().updateControlMetadata(getKey(), java.util.Collections.singletonMap("text", text));
    }
}
