/*
 * Runs a transfer dialog whose result reaches the parent only from beforeClosed, so both buttons
 * simply close the view. The OK button records a determine flag in the page cache before closing.
 * beforeClosed reads that flag to build either a confirmed or a cancelled result, and any other
 * way of closing counts as a cancel.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 转交页面（hom_handletransfer、hom_activitytransfer）：选择人员（person），填写说明（remark）。
 * 参数 personid 为上次取消时选择的人员。确定时返回 cachepersonid、remark 与 operation=determine；
 * 取消或关闭时返回 TRANSFER_CLOSE=true、operation=cancel 与选择的人员。
 */
public class ActivityTransferPlugin extends HRDynamicFormBasePlugin {

    private static final String BTN_OK = "btnok";

    private static final String BTN_CANCEL = "btncancel";

    private static final String KEY_PERSON = "person";

    private static final String KEY_OPERATION = "operation";

    private static final String OPERATION_DETERMINE = "determine";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK, BTN_CANCEL);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<Object> personIds = this.getView().getFormShowParameter().getCustomParam("personid");
        if (personIds != null) {
            // Preselects the persons passed in by the caller; the list becomes an array for the
            // multi-select person field.
            this.getModel().setValue(KEY_PERSON, personIds.toArray());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
            // The flag must be cached before the close below, because beforeClosed runs during
            // that close and reads it.
            this.getPageCache().put(KEY_OPERATION, OPERATION_DETERMINE);
        }
        this.getView().close();
    }

    /**
     * 关闭时返回选择的人员：确定时带说明，否则为取消
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        DynamicObjectCollection persons = (DynamicObjectCollection) this.getModel().getValue(KEY_PERSON);
        Map<String, Object> returnData = new HashMap<>(4);
        // Person ids come from each row's fbasedataid_id. A null field value gives null rather
        // than an empty list, and the selection is returned on cancel as well.
        returnData.put("cachepersonid", persons == null ? null
                : persons.stream().map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList()));
        if (OPERATION_DETERMINE.equals(this.getPageCache().get(KEY_OPERATION))) {
            returnData.put("remark", this.getModel().getValue("remark"));
            returnData.put(KEY_OPERATION, OPERATION_DETERMINE);
        } else {
            // Without the cached determine flag, even a close from the window's own control lands
            // here, and no remark is returned.
            returnData.put("TRANSFER_CLOSE", Boolean.TRUE);
            returnData.put(KEY_OPERATION, "cancel");
        }
        this.getView().returnDataToParent(returnData);
    }
}
