/*
 * Starts the onboarding workflow for selected bills in two steps. The confirm page opens with the
 * ids, and its close callback hands the confirmed ids to closedCallBack. closedCallBack loads the
 * bills and moves each one waiting to start into the waiting-to-onboard status. It saves that bill
 * and starts its process, collects per-bill errors and successes in one OperationResult, and
 * refreshes the view when it is a list.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * 发起入职流程应用服务
 */
public class OnbrdStartUpAppServiceImpl {

    /** 发起入职流程确认页面 */
    public static final String STARTUP_CONFIRM_PAGE = "hom_onbrdstartupconfirm";

    /** 确认页面参数：要发起的入职单 id */
    public static final String PARAM_ONBRD_IDS = "onbrdids";

    /**
     * 打开发起入职流程确认页面，确认后页面把确认的入职单 id（List<Long>）返回给回调
     */
    public void showStartupConfirmPage(Set<Long> onbrdIds, IFormView view, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(STARTUP_CONFIRM_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);
        // The Set is copied into an ArrayList so the page gets a list parameter.
        showParameter.setCustomParam(PARAM_ONBRD_IDS, new ArrayList<>(onbrdIds));
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * 为待发起的入职单发起入职流程（入职状态改为待入职，启动入职单流程），不是待发起的记为失败；
     * 列表页面随后刷新
     */
    public OperationResult closedCallBack(IFormView view, List<Long> onbrdIds) {
        IOnbrdBillDomainService billDomainService = IOnbrdBillDomainService.getInstance();
        DynamicObject[] bills = billDomainService.findOnbrdBills("id,name,enrollstatus",
                new QFilter[]{new QFilter("id", "in", onbrdIds)});
        OperationResult result = new OperationResult();
        // One start time is shared by every bill started in this call.
        Date startTime = new Date();
        for (DynamicObject bill : bills) {
            // Only bills in the waiting-to-start status proceed; for example, a bill already
            // waiting to onboard gets an error naming the person and is skipped.
            if (!OnbrdStatusEnum.WAIT_START.toString().equals(bill.getString("enrollstatus"))) {
                String message = String.format(ResManager.loadKDString("%s不是待发起状态，不能发起入职流程。",
                        "OnbrdStartUpAppService_0", "hr-hom-business"), bill.getString("name"));
                // The message is copied into a final local so the lambda can capture it; the
                // lambda serves as the error info entry.
                result.getAllErrorOrValidateInfo().add(() -> message);
                continue;
            }
            bill.set("enrollstatus", OnbrdStatusEnum.WAIT_ONBRD.toString());
            bill.set("starttime", startTime);
            // The bill is saved with its new status before its workflow starts, so the process
            // sees the updated bill.
            billDomainService.saveOnbrdBillInfo(bill);
            WorkflowServiceHelper.startProcess("hom_onbrdinfo", bill.getPkValue());
            // Only bills that were saved and started are recorded as successes.
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        // Success means no errors; an id that matched no bill adds neither an error nor a success.
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
        // Only a list view has refresh, so other views are left as they are.
        if (view instanceof IListView) {
            ((IListView) view).refresh();
        }
        return result;
    }
}
