// Stand-in for the form platform (kd.bos): the page a plug-in works on.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String message);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);

    IDataModel getModel();

    void executeClientCommand(String command, Object... args);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void updateView();

    void updateView(String key);

    <T> T getService(Class<T> type);

    void invokeOperation(String operateKey);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void setEnable(Boolean enable, String... keys);

    String getPageId();

    void openUrl(String url);

    void close();

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);
}
