/*
 * Serves as the list-side entry point for onboarding termination. After the breakup operation
 * finishes without a failed result, it opens the termination dialog for the selected rows. When
 * that dialog returns data, it refreshes the list.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.impl.onbrd.OnbrdBreakupAppServiceImpl;

/**
 * 入职终止列表插件
 *
 */
public class OnbrdBreakupPlugin extends HRDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 入职终止操作实现 后处理
        // 入职终止
        if ("breakup".equals(operateKey)
            && (HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult()) || afterDoOperationEventArgs.getOperationResult().isSuccess())) {
            showOnbrdBreakupPage();
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // 1. 弹出页回传数据
        String actionId = event.getActionId();
        Object childViewDataObject = event.getReturnData();
        // Closing the dialog without returned data leaves the list as it is.
        if (Objects.isNull(childViewDataObject)) {
            return;
        }
        // 入职终止弹出界面回传
        if (HRStringUtils.equals("hom_onbrdbreakup", actionId)) {
            IFormView formView = this.getView();
            // The refresh runs only when this view is a list; any other view is left untouched.
            if (formView instanceof IListView) {
                IListView listView = (IListView) formView;
                listView.refresh();
            }
        }
    }

     /**
     * 入职终止 打开入职终止页面
     */
    private void  showOnbrdBreakupPage(){
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // With no rows selected, an error is shown and no dialog opens.
        if(selectedRows.size() <=0){
            this.getView().showErrorNotification(ResManager.loadKDString("请选择需要终止入职的人员。","OnbrdBreakupPlugin_1", "hr-hom-formplugin", new Object[0]));
            return;
        }
        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdbreakup");
        // Each primary key is converted through its text; for example, the key "123" becomes 123L,
        // and a non-numeric key throws NumberFormatException.
        Long[] onbrdIdArray = Arrays.stream(selectedRows.getPrimaryKeyValues()).map(pkId -> Long.valueOf(pkId.toString())).toArray(Long[]::new);
        OnbrdBreakupAppServiceImpl onbrdBreakupAppService = new OnbrdBreakupAppServiceImpl();
        // The callback tag matches the action id checked in closedCallBack.
        onbrdBreakupAppService.showOnbrdBreakupPage(this.getView(), onbrdIdArray, closeCallBack);
    }

}
