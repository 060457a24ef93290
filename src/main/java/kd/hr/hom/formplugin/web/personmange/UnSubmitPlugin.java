/*
 * After the list "unsubmit" operation succeeds, this code first rechecks every selected bill. If
 * any of them no longer has the waiting-for-onboarding status, the whole batch stops with a tip.
 * Otherwise it runs "unsubmit" locally on the hom_onbrdinfo entity for the same primary keys. It
 * then reports success and refreshes the list, or shows the failed operation result.
 */
package kd.hr.hom.formplugin.web.personmange;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

public class UnSubmitPlugin extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(UnSubmitPlugin.class);

    private final static ThreadPool threadPool =
        ThreadPools.newCachedThreadPool("UnSubmitPlugin", 5, 1000);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals("unsubmit", operateKey)
            && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
            QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
            // The filter matches selected ids whose enrollment status differs from WAIT_ONBRD. A
            // single such bill in hom_onbrdbilltpl is enough to block the entire selection, not
            // just that bill.
            qFilter.and("enrollstatus", "!=", OnbrdStatusEnum.WAIT_ONBRD.getValue());
            boolean exists = HomCommonRepository.isExists("hom_onbrdbilltpl", new QFilter[] {qFilter});
            if (exists) {
                getView().showTipNotification(
                    ResManager.loadKDString("单据状态不在入职流程中，请刷新页面重试。", "UnSubmitPlugin_1",
                        "hr-hom-formplugin", new Object[0]));
                return;
            }
            OperateOption operateOption = OperateOption.create();
            // The app id of the current list form travels to the second operation as the
            // "currbizappid" option variable.
            operateOption.setVariableValue("currbizappid",
                this.getView().getFormShowParameter().getAppId());
            OperationServiceImpl operationService = new OperationServiceImpl();
            // The second operation receives the same primary keys that the list operation ran on,
            // now against the hom_onbrdinfo entity.
            OperationResult operationResult = operationService.localInvokeOperation("unsubmit",
                "hom_onbrdinfo", primaryKeyValues, operateOption);
            if (operationResult.isSuccess()) {
                getView().showSuccessNotification(ResManager.loadKDString("撤销成功", "UnSubmitPlugin_0",
                    // 撤销成功
                    "hr-hom-formplugin", new Object[0]));
                // The refresh reloads the list so the rows show their statuses after the unsubmit.
                getView().invokeOperation("refresh");
            } else {
                getView().showOperationResult(operationResult);
            }
        }
    }

}
