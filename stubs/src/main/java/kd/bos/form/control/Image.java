// Stand-in for the form platform (kd.bos): a picture, clickable like a button.
package kd.bos.form.control;

public class Image extends Button {

    public void setUrl(String url) {
        getView().updateControlMetadata(getKey(), java.util.Collections.singletonMap("url", url));
    }
}
