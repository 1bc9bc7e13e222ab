// Stand-in for the form platform (kd.bos): a QR code of a text.
package kd.bos.form.control;

public class QRCode extends Control {

    public void setUrl(String url) {
        getView().updateControlMetadata(getKey(), java.util.Collections.singletonMap("url", url));
    }
}
