/*
 * Refreshes the view after one of four known edit dialogs closes, so the data they changed shows
 * again; other callbacks only reach the parent class.
 */
package kd.hr.hom.formplugin.web.base;

import java.util.Set;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 候选人档案信息页签及其卡片的基类：页签打开的编辑弹窗关闭后，刷新页签，重新显示档案数据
 */
public class HcfDataBaseEdit extends HRDataBaseEdit {

    /**
     * 编辑弹窗的关闭回调标识：银行卡、家庭成员、紧急联系人、证件
     */
    private static final Set<String> EDIT_CALLBACK_IDS = Set.of("hom_bankcard_edit", "hom_canfamily_edit",
            "hom_emergencycontact_edit", "hcf_cancre");

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only these four action ids trigger a refresh. The set comes from Set.of, so a null
        // action id would make contains throw.
        if (EDIT_CALLBACK_IDS.contains(closedCallBackEvent.getActionId())) {
            // 刷新页签，页签按最新的档案数据重建卡片（建卡片的页签在新建数据或绑定数据时建）
            this.getView().invokeOperation("refresh");
        }
    }
}
