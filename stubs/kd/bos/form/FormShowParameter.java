// Stand-in for the low-code platform: what a form is opened with.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private String pageId = UUID.randomUUID().toString().replace("-", "");

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * In this stub this gives the form's own page id, where the platform gives the page id of the
     * root form.
     */
    public String getRootPageId() {
        return pageId;
    }

    /** The application the form was opened in: none, the driver opens forms outside any. */
    public String getAppId() {
        return null;
    }

    /**
     * The body is empty in this stub, so the flag is dropped, where the platform's class keeps it.
     */
    public void setSendToClient(boolean sendToClient) {
    }

    /**
     * The body is empty in this stub, so the flag is dropped, where the platform's class keeps it.
     */
    public void setHasRight(boolean hasRight) {
    }
}
