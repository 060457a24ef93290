/*
 * Mobile onboarding helpers keyed by an onboarding bill id. They look up the org logo and the
 * onboarding city, open mobile pages that carry the bill id as the custom parameter onbrdid,
 * record a check-in, and read tip text. The three static helpers are shared by every call and
 * bound to the logo config, onboarding bill and tip config entities. Bill reads go through the
 * onboarding bill domain service. The check-in write builds a new object instead of loading the
 * bill.
 */
package kd.hr.hom.business.application.impl.mobile;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.CheckinStatusEnum;

public class MobCommonAppServiceImpl implements IMobCommonAppService {

    /**
     * Logo settings are stored per org and are looked up by org.id.
     */
    private static final HRBaseServiceHelper LOGO_CONFIG_HELPER = new HRBaseServiceHelper("hom_logoconfig");

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    private static final HRBaseServiceHelper TIP_CONFIG_HELPER = new HRBaseServiceHelper("hrcs_tipconfig");

    @Override
    public String getNavigationBarLogo(Long onbrdId) {
        // Only the org reference is loaded, which is all that is needed to find the logo.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBillById("org", onbrdId);
        // A missing bill or an unset org (id 0) gives no logo, so the config table is never
        // queried with a zero org.
        if (onbrdBill == null || onbrdBill.getLong("org.id") == 0L) {
            return null;
        }
        // queryOne returns a single row, so an org is expected to have at most one logo config.
        DynamicObject logoConfig = LOGO_CONFIG_HELPER.queryOne("logo", new QFilter("org.id", "=", onbrdBill.getLong("org.id")));
        return logoConfig == null ? null : logoConfig.getString("logo");
    }

    @Override
    public void showPageWithOnbrdId(IFormView view, Long onbrdId, String formId) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        // The target page reads the bill id back from the onbrdid custom parameter.
        showParameter.setCustomParam("onbrdid", onbrdId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        view.showForm(showParameter);
    }

    @Override
    public void showPageNoBackWithOnbrdId(IFormView view, Long onbrdId, String formId, Map<String, Object> params) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        // The caller's params go in first, so the onbrdid set on the next line overrides any
        // onbrdid already in params.
        if (params != null) {
            showParameter.setCustomParams(params);
        }
        showParameter.setCustomParam("onbrdid", onbrdId);
        // InCurrentForm replaces the current page instead of stacking a new one, so there is no
        // back step to the page that called this.
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        view.showForm(showParameter);
    }

    @Override
    public DynamicObject getOnbrdtCity(Long onbrdId) {
        // Only the onbrdtcity property is loaded; a missing bill gives null instead of an error.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBillById("onbrdtcity", onbrdId);
        return onbrdBill == null ? null : onbrdBill.getDynamicObject("onbrdtcity");
    }

    @Override
    public void doCheckinConfirm(IFormView view, Long onbrdId, String checkinType) {
        // A fresh object holds only the id and the three check-in fields; the bill is not loaded
        // first, and the save goes through the domain service.
        DynamicObject onbrdBill = ONBRD_HELPER.generateEmptyDynamicObject();
        onbrdBill.set("id", onbrdId);
        onbrdBill.set("checkinstatus", CheckinStatusEnum.HAS_CHECKIN.getValue());
        onbrdBill.set("checkintype", checkinType);
        onbrdBill.set("checkintime", new Date());
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfo(onbrdBill);
        // The success notification is shown only after the save call has returned without
        // throwing.
        view.showSuccessNotification(ResManager.loadKDString("报到成功。", "MobCommonAppService_0", "hr-hom-business"));
    }

    @Override
    public String getTipByHRCS(IFormView view, long configId, String ctrlKey) {
        DynamicObject tipConfig = TIP_CONFIG_HELPER.queryOne("content", new QFilter("id", "=", configId));
        // A missing config row and a null content both come back as an empty string, so callers
        // never receive null.
        return tipConfig == null || tipConfig.getString("content") == null ? "" : tipConfig.getString("content");
    }
}
