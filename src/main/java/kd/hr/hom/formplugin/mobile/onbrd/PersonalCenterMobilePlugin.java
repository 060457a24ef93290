/*
 * Personal center page that shows an onboarding bill's details as read-only labels.
 * afterCreateNewData loads a fixed set of bill properties for the id in the "onbrdid" custom
 * param, puts the photo into the "headphoto" model field and fills each label through
 * setLabelText, which replaces empty values with "-". The position label shows either the position
 * or the standard position, depending on the bill's position type. Two operations follow
 * afterwards: "privacyshow" opens the privacy page for the same bill and "logout" ends the
 * session.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.PositionTypeEnum;

public class PersonalCenterMobilePlugin extends AbstractMobFormPlugin {

    /**
     * Comma-separated properties to load; dotted names read below, such as "aadminorg.name", rely
     * on these reference fields being in the list.
     */
    private static final String PROPERTIES_SHOWPAGE = "id,name,candidate,employeeno,picturefield,aadminorg,aposition,stdposition,apositiontype,baselocation,validuntil";

    private static final String OPKEY_PRIVACYSHOW = "privacyshow";

    private static final String OPKEY_LOGOUT = "logout";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Long onbrdBillId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill(PROPERTIES_SHOWPAGE, new QFilter[]{qFilter});
        // With no bill found an error tip is shown and every label keeps its designed text.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            this.getView().showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "ReservationMobilePlugin_5", "hr-hom-formplugin"));
            return;
        }

        // 人员照片
        String headphoto = onbrdBillInfo.getString("picturefield");
        // The photo is written only when present, leaving the model's default value otherwise.
        if (HRStringUtils.isNotEmpty(headphoto)) {
            //使用picturefield字段
            this.getModel().setValue("headphoto", headphoto);
        }
        // 姓名
        setLabelText("name", onbrdBillInfo.getLocaleString("name").getLocaleValue());
        // 行政组织
        setLabelText("aadminorg", onbrdBillInfo.getString("aadminorg.name"));
        // 岗位 apositiontype 1表示岗位，否则为标准岗位
        String apositionType = onbrdBillInfo.getString("apositiontype");
        // Any type other than the position type, the job type included, relabels the caption as
        // standard position and shows the standard position's name, which becomes "-" when absent.
        if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositionType)) {

            setLabelText("aposition", onbrdBillInfo.getString("aposition.name"));
        } else {
            // 改成标准岗位
            setLabelText("positiontype", ResManager.loadKDString("标准岗位：", "PersonalCenterMobilePlugin_0", "hr-hom-formplugin"));
            setLabelText("aposition", onbrdBillInfo.getString("stdposition.name"));
        }
        // 工作地点
        setLabelText("baselocation", onbrdBillInfo.getString("baselocation.name"));

        // 有效期至
        Date validUntilDate = onbrdBillInfo.getDate("validuntil");
        // A missing date shows "-"; otherwise it is formatted as year-month-day with dashes.
        setLabelText("validuntil", (validUntilDate == null) ? "-" : HRDateTimeUtils.format(validUntilDate, "yyyy-MM-dd"));
    }

    /**
     * Null and empty values both become "-", so a label is never left blank.
     */
    private void setLabelText(String key, String value) {
        Label label = this.getView().getControl(key);
        if (HRStringUtils.isEmpty(value)) {
            label.setText("-");
        } else {
            label.setText(value);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The privacy page is opened with the same bill id parsed again from the custom param.
        if (HRStringUtils.equals(OPKEY_PRIVACYSHOW, operateKey)) {
            Long onbrdBillId = HRJSONUtils
                    .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            IMobCommonAppService.getInstance().showPageWithOnbrdId(this.getView(), onbrdBillId, "hom_privacyshow");
        } else if (HRStringUtils.equals(OPKEY_LOGOUT, operateKey)) {
            // 退出
            HrGuestUrlUtil.hrLogout(this.getView());
        }
    }


}
