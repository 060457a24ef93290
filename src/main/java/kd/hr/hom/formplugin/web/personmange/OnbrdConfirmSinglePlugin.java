/*
 * Popup that confirms one onboarding. The tip names the person from the bill given by the onbrdid
 * parameter, and the effective date defaults to the current date. OK passes the id and the chosen
 * date to the confirm service, returns the service's result map to the parent and closes.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 单人确认入职页面（hom_onbrdconfirmsingle）：填写入职日期（默认今天），确认后为该人员确认入职，
 * 把结果 {isSuccess, failReason} 返回给打开页面
 */
public class OnbrdConfirmSinglePlugin extends HRDataBaseEdit {

    private static final String BTN_OK = "btn_ok";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // Uses the current server time as the default, which the user may change before
        // confirming.
        this.getModel().setValue("effectdate", new Date());
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Only the name field is loaded. A missing bill leaves an empty name in the tip instead of
        // failing.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBillById("name", getOnbrdId());
        Label label = this.getView().getControl("lbl_tips");
        label.setText(String.format(ResManager.loadKDString("确认%s已入职吗？", "OnbrdConfirmSinglePlugin_0",
                "hr-hom-formplugin"), onbrdBill == null ? "" : onbrdBill.getString("name")));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
            // Reads the date as the user left it, which is not necessarily the default.
            Date effectDate = (Date) this.getModel().getValue("effectdate");
            Map<String, Object> result = new OnbrdConfirmAppServiceImpl().confirmOnbrd(getOnbrdId(), effectDate);
            // The result is handed to the parent before the close, so it arrives with the popup's
            // closing.
            this.getView().returnDataToParent(result);
            this.getView().close();
        }
    }

    private Long getOnbrdId() {
        // The onbrdid parameter is converted to Long on every call; both beforeBindData and click
        // read it again.
        return HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
    }
}
