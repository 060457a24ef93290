/*
 * Confirms starting the onboarding process for several bills. It reads the bill ids from the
 * parameter keyed by OnbrdStartUpAppServiceImpl.PARAM_ONBRD_IDS and shows their count and names in
 * the tip. On OK it returns the same ids to the parent and closes, without starting anything
 * itself.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.impl.onbrd.OnbrdStartUpAppServiceImpl;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 发起入职流程确认页面（hom_onbrdstartupconfirm）：列出要发起的人员，
 * 确认后把入职单 id 返回给打开页面，由其发起流程
 */
public class OnbrdStartupConfirmPlugin extends HRDataBaseEdit {

    private static final String BTN_OK = "btn_ok";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        DynamicObject[] bills = IOnbrdBillDomainService.getInstance().findOnbrdBills("name",
                new QFilter[]{new QFilter("id", "in", getOnbrdIds())});
        // Names are joined with the Chinese enumeration comma, in the order the query returns the
        // bills.
        String names = Arrays.stream(bills).map(bill -> bill.getString("name")).collect(Collectors.joining("、"));
        Label label = this.getView().getControl("lbl_tips");
        // The count is the number of bills found, not the number of ids passed. For example, three
        // ids with two existing bills show 2 and two names.
        label.setText(String.format(ResManager.loadKDString("确定为以下%1$d人发起入职流程吗？%2$s",
                "OnbrdStartupConfirmPlugin_0", "hr-hom-formplugin"), bills.length, names));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            // Returns the ids read again from the parameter, not the bills that were found.
            this.getView().returnDataToParent(getOnbrdIds());
            this.getView().close();
        }
    }

    private List<Long> getOnbrdIds() {
        List<Object> ids = this.getView().getFormShowParameter().getCustomParam(OnbrdStartUpAppServiceImpl.PARAM_ONBRD_IDS);
        // Each id goes through toString and then Long.valueOf, so both numbers and numeric strings
        // work, while a non-numeric value throws NumberFormatException.
        return ids.stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toCollection(ArrayList::new));
    }
}
