// Stand-in for the form platform (kd.bos): the page a plug-in works on.
package kd.bos.form;

import java.util.Map;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String message);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);
}
