/*
 * Decides, before a form opens, whether the current user may handle it. A form listed in the map
 * must carry an onbrdid custom parameter, and the user must be one of the handlers of the matching
 * activity instance on that onboarding bill; otherwise the open is cancelled.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

public class PreOpenFormCheckServiceImpl implements IPreOpenFormCheckService {

    /**
     * 页面 -> 入职单上该页面对应的活动实例字段
     */
    private static final Map<String, String> FORM_TO_ACTIVITY_INS = ImmutableMap.<String, String>builder()
            .put("hom_reservationbody", "preins")
            .build();

    @Override
    public boolean isHandlerCheck(PreOpenFormEventArgs e) {
        FormShowParameter parameter = e.getFormShowParameter();
        String activityIns = FORM_TO_ACTIVITY_INS.get(parameter.getFormId());
        // Forms not in the map are not checked and always pass.
        if (activityIns == null) {
            return true;
        }
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("onbrdid"));
        // For hom_reservationbody the handler path becomes preins.handlers.fbasedataid, matched
        // against the current user id.
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", onbrdId),
                new QFilter(activityIns + ".handlers.fbasedataid", "=", RequestContext.get().getCurrUserId())};
        boolean isHandler = IOnbrdBillDomainService.getInstance().getCount(filters) > 0;
        if (!isHandler) {
            // Cancelling the event stops the form from opening; the return value matches the
            // cancel flag.
            e.setCancel(true);
        }
        return isHandler;
    }
}
