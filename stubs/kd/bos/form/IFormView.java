// Stand-in for the low-code platform: an open form, as plug-ins see it. kd.bos.standin.FormView is
// the stand-in's implementation.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    String getEntityId();

    String getPageId();

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IFormView getView(String pageId);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setStatus(OperationStatus status);

    void updateView();

    void updateView(String key);

    /** Asks the client to call the form back under this name after the given delay. */
    void addClientCallBack(String name, int milliseconds);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showOperationResult(OperationResult result);

    /** Shows a busy mask with a text until hideLoading. */
    void showLoading(LocaleString text);

    void hideLoading();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    /** A confirm with a detail text, and button names by MessageBoxResult value. */
    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    /** A confirm whose answer carries a value of the opener's (MessageBoxClosedEvent.getCustomVaule). */
    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    /** Indexes controls built at run time, so that getControl finds them. */
    void createControlIndex(List<Control> items);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);
}
