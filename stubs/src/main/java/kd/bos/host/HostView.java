// Stand-in for the form platform (kd.bos): the page of one open form. It keeps what the plug-in
// sets (page cache, visibility, enabling, control metadata, child controls, active tabs,
// notifications, forms shown, urls opened, data returned) so it can be read back, and logs each
// change for the host to print. A form it shows gets a page of its own in the session, without a
// plug-in: that page only logs the operations it is asked to run.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;

public class HostView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final Map<String, String> controlTypes;

    private AbstractFormPlugin plugin;

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, String> cache = new LinkedHashMap<>();

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    private final Map<String, Boolean> enabled = new LinkedHashMap<>();

    private final List<String> urls = new ArrayList<>();

    private Object returnData;

    private boolean closed;

    private final Map<String, Map<String, Object>> metadata = new LinkedHashMap<>();

    private final Map<String, Map<String, Map<String, Object>>> children = new LinkedHashMap<>();

    private final Map<String, String> activeTabs = new LinkedHashMap<>();

    private final List<String[]> tabsToSelect = new ArrayList<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> log = new ArrayList<>();

    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public void remove(String key) {
            cache.remove(key);
        }
    };

    private final List<String> messages = new ArrayList<>();

    private final Map<String, List<Object>> clientCommands = new LinkedHashMap<>();

    private ConfirmCallBackListener pendingConfirm;

    private IDataModel model;

    public HostView(FormShowParameter formShowParameter, Map<String, String> controlTypes) {
        this.formShowParameter = formShowParameter;
        this.controlTypes = controlTypes;
        SessionManager.getCurrent().put(getPageId(), this);
    }

    public void setPlugin(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public void log(String line) {
        log.add(line);
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        clientCommands.put(command, Arrays.asList(args));
        log.add("client " + command + " " + Arrays.toString(args));
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
        log.add("message: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        // This stub drops the message type and joins the message and its detail into one text,
        // unlike the platform, where the type chooses the kind of message box.
        showMessage(message + " " + detail);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(message);
        log.add("success notification: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
        log.add("tip notification: " + message);
    }

    /** The box stays open until the host answers it (answerConfirm). */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        messages.add(message);
        log.add("confirm " + listener.getCallBackId() + " (" + options + "): " + message);
    }

    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    /** Nothing to keep: the page already shows what the model holds. */
    @Override
    public void updateView() {
    }

    /**
     * Like the no-argument updateView, this does nothing in this stub, whereas on the platform it
     * sends the field's current value from the model to the client page.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Whatever class is asked for, this stub hands back a proxy that only logs client actions,
        // where the platform returns a service of the requested type; the cast is unchecked, so a
        // caller asking for any other type gets a ClassCastException where it uses the result.
        IClientViewProxy proxy = (action, data) -> log.add("client action " + action + " " + data);
        return (T) proxy;
    }

    /**
     * Runs an operation: beforeDoOperation, then, unless cancelled, afterDoOperation; "refresh"
     * then binds the page again (afterCreateNewData, afterBindData) on the model as it is.
     */
    @Override
    public void invokeOperation(String operateKey) {
        log.add("operation " + operateKey);
        if (plugin == null) {
            return;
        }
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugin.beforeDoOperation(args);
        if (!args.isCancel()) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey));
            if ("refresh".equals(operateKey)) {
                plugin.afterCreateNewData(new EventObject(this));
                plugin.afterBindData(new EventObject(this));
            }
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
            log.add((enable ? "enabled " : "disabled ") + key);
        }
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public void openUrl(String url) {
        urls.add(url);
        log.add("url opened: " + url);
    }

    /** Closes the page; the platform then releases it. */
    @Override
    public void close() {
        closed = true;
        log.add("closed");
        if (plugin != null) {
            plugin.pageRelease(new EventObject(this));
        }
        SessionManager.getCurrent().remove(getPageId());
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        log.add("returned to parent: " + data);
    }

    @Override
    public void sendFormAction(IFormView view) {
        log.add("actions of " + view.getFormShowParameter().getFormId() + " sent: " + ((HostView) view).takeLog());
    }

    /**
     * Closes the child form shown with this action id, handing its return data to its plug-in;
     * with none, a form that another page opened for this one closes.
     */
    public void closeForm(String actionId, Object returnData) {
        for (FormShowParameter shown : shownForms) {
            CloseCallBack callBack = shown.getCloseCallBack();
            if (callBack != null && actionId.equals(callBack.getActionId())) {
                ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(actionId, returnData));
                return;
            }
        }
        plugin.closedCallBack(new ClosedCallBackEvent(actionId, returnData));
    }

    public List<String> getMessages() {
        return messages;
    }

    public Map<String, List<Object>> getClientCommands() {
        return clientCommands;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** A control of the form's metadata, else the one a plug-in gives in onGetControl, else null. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && controlTypes.containsKey(key)) {
            try {
                control = (Control) Class.forName(controlTypes.get(key)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            plugin.onGetControl(args);
            control = args.getControl();
        }
        return (T) control;
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
            log.add((show ? "shown " : "hidden ") + key);
        }
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
        log.add("error notification: " + message);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> values) {
        metadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(values);
        log.add("control " + key + " " + values);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentFormId(formShowParameter.getFormId());
        new HostView(parameter, Map.of());
        shownForms.add(parameter);
        log.add("form shown: " + parameter);
    }

    public void addChildren(String container, List<Map<String, Object>> added) {
        Map<String, Map<String, Object>> present = children.computeIfAbsent(container, k -> new LinkedHashMap<>());
        for (Map<String, Object> child : added) {
            present.put(String.valueOf(child.get("key")), child);
            log.add(container + " + " + child.get("key") + " \"" + child.get("name") + "\"");
        }
    }

    public void deleteChildren(String container, String... keys) {
        for (String key : keys) {
            if (children.getOrDefault(container, new HashMap<>()).remove(key) != null) {
                log.add(container + " - " + key);
            }
        }
    }

    /** Activates a page; the client then reports the selection, which the host fires. */
    public void activateTab(String tab, String page) {
        activeTabs.put(tab, page);
        tabsToSelect.add(new String[] {tab, page});
        log.add("tab " + tab + " active: " + page);
    }

    public List<String[]> takeTabsToSelect() {
        List<String[]> taken = new ArrayList<>(tabsToSelect);
        tabsToSelect.clear();
        return taken;
    }

    public Boolean getEnable(String key) {
        return enabled.get(key);
    }

    public List<String> getUrls() {
        return urls;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public Map<String, Object> getMetadata(String key) {
        return metadata.getOrDefault(key, new HashMap<>());
    }

    public Map<String, Map<String, Object>> getChildren(String container) {
        return children.getOrDefault(container, new LinkedHashMap<>());
    }

    public String getActiveTab(String tab) {
        return activeTabs.get(tab);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> takeLog() {
        List<String> taken = new ArrayList<>(log);
        log.clear();
        return taken;
    }
}
