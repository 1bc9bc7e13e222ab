// Stand-in for the form platform (kd.bos): an HTML control; the page keeps its content.
package kd.bos.form.control;

public class Html extends Control {

    public void setConent(String content) {
        getView().updateControlMetadata(getKey(), java.util.Collections.singletonMap("content", content));
    }
}
