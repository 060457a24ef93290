// Stand-in for the low-code platform: where and how a form opens.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;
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
