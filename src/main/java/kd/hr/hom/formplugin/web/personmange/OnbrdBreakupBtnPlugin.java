/*
 * Opens the onboarding termination dialog after the breakup operation on a single bill form, and
 * handles that dialog's result. afterDoOperation continues only when the page cache entry is_lock
 * holds "true". It then takes the bill id from the onbrdid custom parameter and opens the dialog
 * with a callback tagged hom_onbrdbreakup. When the dialog returns the confirm key, closedCallBack
 * notifies and refreshes the parent view and closes this form.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.impl.onbrd.OnbrdBreakupAppServiceImpl;

/**
 * 终止入职操作插件
 *
 */
public class OnbrdBreakupBtnPlugin extends HRDataBaseEdit {

    /**终止入职操作key*/
    private static final String BREAKUP = "breakup";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // An absent cache entry counts the same as a failed lock and ends processing here.
        String isLock = this.getPageCache().get("is_lock");
        if(!HRStringUtils.equals("true", isLock)){//锁操作失败就直接返回
            return;
        }
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // 获取操作key
        String opKey = operate.getOperateKey();
        // The id is read for every operation key, but it is used only for breakup.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // 终止入职
        if (BREAKUP.equals(opKey)) {
            showOnbrdBreakupPage(onbrdId);
        }
    }
    
    /**
     * 入职终止 打开入职终止页面
     */
    private void  showOnbrdBreakupPage(Long onbrdId){

        // This action id must match the one tested in closedCallBack, or the dialog's result is
        // ignored.
        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdbreakup");
        OnbrdBreakupAppServiceImpl onbrdBreakupAppService = new OnbrdBreakupAppServiceImpl();
        onbrdBreakupAppService.showOnbrdBreakupPage(this.getView(), new Long[]{onbrdId},closeCallBack);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // The dialog returns a map of strings; a close without returned data ends here.
        Map<String, String> returnData = (Map<String, String>)closedCallBackEvent.getReturnData();
        if (Objects.isNull(returnData)) {
            return;
        }
        String opKey = returnData.get("breakup_opkey");
        // Only a confirm from the termination dialog counts; any other returned key leaves this
        // form open.
        if ("hom_onbrdbreakup".equals(actionId) && "btn_confirm".equals(opKey)) {
            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("终止入职成功","OnbrdBreakupBtnPlugin_1","hr-hom-formplugin", new Object[0]));
            this.getView().getParentView().invokeOperation("refresh");
            // 列表界面刷新
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }
}
