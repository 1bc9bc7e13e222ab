// Stand-in for the form platform (kd.bos): how and where a form opens.
package kd.bos.form;

public class FormOpenStyle {

    private ShowType showType = ShowType.Default;

    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
