// Stand-in for the form platform (kd.bos): what a form is opened with.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {

    private static int pages;

    private final String pageId = "page" + ++pages;

    private String formId;

    private String parentFormId;

    private String appId;

    private boolean hasRight;

    private CloseCallBack closeCallBack;

    private String caption;

    private boolean showClose = true;

    private boolean showTitle = true;

    private final FormOpenStyle openStyle = new FormOpenStyle();

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public FormShowParameter getShowParameter() {
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public FormOpenStyle getOpenStyle() {
        return openStyle;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.clear();
        customParams.putAll(params);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public String toString() {
        return (formId == null ? "" : formId + " ") + (caption == null ? "" : "\"" + caption + "\" ") + openStyle.getShowType()
            + (openStyle.getTargetKey() == null ? "" : " in " + openStyle.getTargetKey())
            + (showClose ? "" : " no close") + (showTitle ? "" : " no title") + " " + customParams;
    }
}
