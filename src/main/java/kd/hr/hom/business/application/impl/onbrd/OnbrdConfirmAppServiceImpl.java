/*
 * Confirms onboarding for a single bill. It reads the bills to show, opens the single-person
 * confirm page with the bill id and operation key, and then moves a waiting bill to onboarded,
 * marked as waiting for sync. confirmOnbrd loads and checks the bill itself, so it still refuses a
 * bill whose status changed after the page opened.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;

/**
 * 确认入职应用服务
 */
public class OnbrdConfirmAppServiceImpl {

    /**
     * These are the fields the confirm page displays, including the status and sync status.
     */
    private static final String SHOW_PAGE_PROPERTIES = "id,billno,name,enrollstatus,synchstatus";

    /** 确认入职页面（单人） */
    public static final String CONFIRM_PAGE_SINGLE = "hom_onbrdconfirmsingle";

    /**
     * 读取确认入职页面要展示的入职单
     */
    public DynamicObject[] getOnbrdBillsForShowPage(Long[] onbrdIds) {
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(SHOW_PAGE_PROPERTIES,
                new QFilter[]{new QFilter("id", "in", onbrdIds)});
    }

    /**
     * 打开单人确认入职页面；确认后页面返回 {isSuccess: Boolean, failReason: String}
     */
    public void showOnBrdConfirmPageWithOneData(IFormView view, DynamicObject onbrdBill, CloseCallBack closeCallBack,
            String operateKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(CONFIRM_PAGE_SINGLE);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        // The bill id goes as a Long and the operation key under opkey; the confirm page reads
        // both back.
        showParameter.setCustomParam("onbrdid", onbrdBill.getLong("id"));
        showParameter.setCustomParam("opkey", operateKey);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * 确认入职：待入职的入职单改为已入职，记录入职日期，等待同步人事档案；
     * 返回 {isSuccess: Boolean, failReason: String}
     */
    public Map<String, Object> confirmOnbrd(Long onbrdId, Date effectDate) {
        IOnbrdBillDomainService billDomainService = IOnbrdBillDomainService.getInstance();
        DynamicObject onbrdBill = billDomainService.findOnbrdBillById("id,name,enrollstatus", onbrdId);
        Map<String, Object> result = new HashMap<>(2);
        // A missing bill and a bill not in the waiting status give the same failure, and nothing
        // is saved.
        if (onbrdBill == null || !OnbrdStatusEnum.WAIT_ONBRD.toString().equals(onbrdBill.getString("enrollstatus"))) {
            result.put("isSuccess", Boolean.FALSE);
            result.put("failReason", ResManager.loadKDString("入职单不是待入职状态，不能确认入职。", "OnbrdConfirmAppService_0",
                    "hr-hom-business"));
            return result;
        }
        onbrdBill.set("enrollstatus", OnbrdStatusEnum.HAS_ONBRD.toString());
        // A null effective date falls back to the current time.
        onbrdBill.set("effectdate", effectDate == null ? new Date() : effectDate);
        // Setting the sync status to waiting queues the bill for the later sync to the personnel
        // file.
        onbrdBill.set("synchstatus", SynchStatusEnum.SYNCH_WAIT.getValue());
        billDomainService.saveOnbrdBillInfo(onbrdBill);
        // On success the map holds only isSuccess; failReason is set only on failure.
        result.put("isSuccess", Boolean.TRUE);
        return result;
    }
}
