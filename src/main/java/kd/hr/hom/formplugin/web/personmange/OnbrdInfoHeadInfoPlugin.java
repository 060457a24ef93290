/*
 * Fills the header of an onboarding-info form from one onboarding bill, found by the "id" custom
 * parameter when new data is created. When the bill exists, the reference-view panel is shown and
 * its labels, model fields and sub-panel visibility are set from the bill. When it does not, only
 * bill number, current user name and today's date go into the "new" layout labels. Changing the
 * picture field runs face detection (when OCR is enabled) and then writes the new value straight
 * back to the bill with the same "id". All label writes go through setLabelText, which tolerates
 * labels missing from the layout.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.cvp.IHomFaceDetectService;
import kd.hr.hom.business.application.cvp.IHomToCvpAppService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.util.ComboPropValueUtils;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.hr.hom.formplugin.web.activity.AbstractOnbrdHeadPlugin;

public class OnbrdInfoHeadInfoPlugin extends AbstractOnbrdHeadPlugin {

    /**
     * Used to log a bill that cannot be found and the face-detection error code and description.
     */
    private static final Log logger = LogFactory.getLog(OnbrdHeadInfoPlugin.class);

    /** 引用视图界面布局面板标识 */
    private static final String PANEL_VIEWB = "panel_viewb";
    // 需要的属性查出来
    /* @formatter:off */
    private static final String PROPERTIES_SELECTED =
            "billno,creator,createtime,name,onbrdtype,org,enrollstatus,gender,laborrelstatus,"
                    + "phone,peremail,validuntil,starttime,effectdate,processstatus,"
                    + "candidate.number,onbrdtype.name,picturefield,aposition,stdposition,apositiontype,acompany.name,aadminorg.name,nationality,ajob.name,viewtype";
    /* @formatter:on */

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        IFormView formView = this.getView();

        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // The raw custom parameter is turned into a Long before building the primary-key filter,
        // so the lookup matches at most one bill.
        Long onbrdId =
                HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("id"));
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance()
                .findOnbrdBill(PROPERTIES_SELECTED, new QFilter[] {qFilter});
        // An empty result is treated as a bill not yet saved: it is logged and only the "new"
        // layout labels are filled.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            logger.info(
                    new StringBuilder("Can not find OnbrdBill By the PkId ").append(onbrdId).toString());
            setFieldValueWithPanelNew();
        } else {
            // 引用视图布局显示，再后端只设置相关字段值
            formView.setVisible(Boolean.TRUE, PANEL_VIEWB);
            // The panel is made visible first, so the values written next land in controls the
            // user can see.
            setFieldValueWithPanelViewB(onbrdBillInfo);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the picturefield property is handled; changes to any other field are ignored here.
        String name = e.getProperty().getName();
        if (StringUtils.equals(name, "picturefield")) {
            // The model already holds the changed value, so the stored relative path is read back
            // from the data entity and expanded to a full image URL.
            String relativeUrl = this.getModel().getDataEntity().getString("picturefield");
            if (HRStringUtils.isNotEmpty(relativeUrl)) {
                String imageUrl = FileServiceUtils.getImageFullUrl(relativeUrl);
                // Face detection runs only when OCR is enabled. A photo that fails the check just
                // shows a tip asking for a portrait; it is still saved below.
                if (IHomToCvpAppService.getInstance().ocrIsEnable()) {
                    FaceDetectResult faceDetectResult = IHomFaceDetectService.getInstance().detectFaceImage(imageUrl);
                    logger.info("===faceDetectResult.errorCode:{}===", new Object[] {faceDetectResult.getErrorCode()});
                    logger.info("===faceDetectResult.description:{}==", new Object[] {faceDetectResult.getDescription()});
                    if (!faceDetectResult.isRightFacePhoto()) {
                        this.getView().showTipNotification(ResManager.loadKDString("未识别到人像内容，请上传人像图片。",
                                "OnbrdInfoEdit_7", "hr-hom-formplugin", new Object[0]));
                    }
                }
            }
            IOnbrdBillDomainService billDomainService;
            OnbrdBillRepository billRepository;
            // With an empty change set nothing is saved; otherwise only the first entry's new
            // value is used.
            if (e.getChangeSet().length > 0) {
                Object newValue = e.getChangeSet()[0].getNewValue();

                // The id is taken from the custom parameters as given, not converted to Long as in
                // afterCreateNewData, and is set on the object as its key.
                Object id = this.getView().getFormShowParameter().getCustomParams().get("id");
                billRepository = new OnbrdBillRepository();
                // Builds an object for the bill that carries the picturefield property, so the
                // save writes the new picture path against that bill id.
                DynamicObject dyo = billRepository.generateDynamicObject(id, "picturefield");
                dyo.set("id", id);
                dyo.set("picturefield", newValue);
                billDomainService = IOnbrdBillDomainService.getInstance();
                billDomainService.saveOnbrdBillInfo(dyo);
            }
        }
    }

    /**
     * 新建布局设置字段值
     */
    private void setFieldValueWithPanelNew() {
        // 设置视图“单据编号”字段值
        setLabelText("new_billno",
                (String) getView().getFormShowParameter().getCustomParam("billno"));
        // 设置视图“创建人”字段值
        setLabelText("new_creator", RequestContext.get().getUserName());
        // 设置视图“创建时间”字段值
        setLabelText("new_createtime", HRDateTimeUtils.format(new Date(), "yyyy-MM-dd"));
    }

    /**
     * 引用视图布局设置字段新建方法
     *
     * @param onbrdBillInfo
     */
    private void setFieldValueWithPanelViewB(DynamicObject onbrdBillInfo) {
        // 设置图片字段值
        this.getModel().setValue("picturefield", onbrdBillInfo.getString("picturefield"));
        // 姓名超过50字的截取
        String name = onbrdBillInfo.getString("name");
        // Names longer than 50 characters are cut. For example, a 60-character name becomes its
        // first 50 characters plus "...", which is 53 characters in all.
        if (HRStringUtils.isNotEmpty(name) && name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        setLabelText("name", name);
        // 设置视图“候选人编号”字段值
        setLabelText("candidatenumber", onbrdBillInfo.getString("candidate.number"));
        // The label is filled first either way, and its containing panel is hidden when the
        // candidate number is blank.
        if (StringUtils.isBlank(onbrdBillInfo.getString("candidate.number"))) {
            getView().setVisible(false, "flexpanelap2112");
        }
        // 设置视图“性别”字段值
        if (StringUtils.isBlank(onbrdBillInfo.getString("gender.name"))) {
            getView().setVisible(false, "sexpanelap");
        }
        setLabelText("sex", onbrdBillInfo.getString("gender.name"));
        // 设置视图“入职模式”字段值
        if (StringUtils.isBlank(onbrdBillInfo.getString("onbrdtype.name"))) {
            getView().setVisible(false, "onbrdtypename");
        }
        setLabelText("onbrdtypename", onbrdBillInfo.getString("onbrdtype.name"));
        // 设置视图“手机号码”字段值
        if (StringUtils.isBlank(onbrdBillInfo.getString("phone"))) {
            getView().setVisible(false, "phonepanelap");
        }
        // Phone and email are set as model field values rather than label text, so they bind
        // through the form model.
        this.getModel().setValue("phone", onbrdBillInfo.getString("phone"));
        // 设置视图“邮箱”字段值
        this.getModel().setValue("email", onbrdBillInfo.getString("peremail"));
        if (HRStringUtils.isEmpty(onbrdBillInfo.getString("peremail"))) {
            getView().setVisible(false, "emailpanelap");
        }
        // 设置视图“国籍”字段值
        DynamicObject nationality = onbrdBillInfo.getDynamicObject("nationality");
        // A missing nationality reference hides its panel; otherwise the label shows the name in
        // the current locale.
        if (HRObjectUtils.isEmpty(nationality)) {
            getView().setVisible(false, "nationalitypanelap");
        } else {
            setLabelText("nationality", nationality.getLocaleString("name").getLocaleValue());
        }
        // 设置公司名称
        setLabelText("aadminorgname", onbrdBillInfo.getString("acompany.name"));
        if (StringUtils.isBlank(onbrdBillInfo.getString("acompany.name"))) {
            getView().setVisible(false, "flexpanelap231");
        }
        // 设置行政组织名称
        setLabelText("acompanyname", onbrdBillInfo.getString("aadminorg.name"));
        if (StringUtils.isBlank(onbrdBillInfo.getString("aadminorg.name"))) {
            getView().setVisible(false, "flexpanelap232");
        }
        // 设置视图“有效期”字段值
        Date validtime = onbrdBillInfo.getDate("validuntil");
        // Dates are formatted with the field settings of hom_onbrdinfo.validuntil. A null date
        // gives empty text and hides the panel below.
        setLabelText("validtime", validtime != null
                ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "validuntil", validtime) : "");
        if (validtime == null) {
            getView().setVisible(false, "flexpanelap21");
        }
        // 设置视图“开始时间”字段值
        Date starttime = onbrdBillInfo.getDate("starttime");
        setLabelText("starttime", starttime != null
                ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "starttime", starttime) : "");
        if (starttime == null) {
            getView().setVisible(false, "flexpanelap22");
        }
        // 获取流程状态
        setLabelText("processstatus",
                ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl", "processstatus",
                        onbrdBillInfo.getString("processstatus")));
        // 设置入职状态
        setLabelStyle(onbrdBillInfo.getString("enrollstatus"));
        String status = onbrdBillInfo.getString("enrollstatus");
        // Bills that are already onboarded or broken up get the picture field disabled, so the
        // photo can no longer change and no save is triggered from propertyChanged.
        boolean lockFlag = HRStringUtils.equals(status, OnbrdStatusEnum.HAS_ONBRD.toString())
                || HRStringUtils.equals(status, OnbrdStatusEnum.BREAK_UP.toString());
        if (lockFlag) {
            getView().setEnable(false, "picturefield");
        }
        // 岗职
        setNameByPositionType(onbrdBillInfo, "labelap1911");
        setValueByPositionType(onbrdBillInfo, "aposition");
        // 视图类型
        String viewType = onbrdBillInfo.getString("viewtype");
        // The viewtype code is turned into its display name from the same hom_onbrdbilltpl combo
        // definition.
        String dropdownListNameByCode = ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl","viewtype",viewType);
        setLabelText("viewtype",dropdownListNameByCode);
    }

    /**
     * 设置视图Lable控件值工具方法
     *
     * @param key
     * @param value
     */
    private void setLabelText(String key, String value) {
        // A control missing from the current layout returns null and is skipped silently, so one
        // helper serves both the new and the view-B layouts.
        Label label = getView().getControl(key);
        if (label != null) {
            label.setText(value);
        }
    }

    /**
     * 设置入职状态
     *
     * @param key
     * @return
     */
    private String setLabelStyle(String key) {
        //  已入职
        if (key.equals(OnbrdStatusEnum.HAS_ONBRD.toString())) {
            getView().setVisible(false, "view_enrollstatus");
            getView().setVisible(false, "view_break", "view_exception", "view_waitstart");
            getView().setVisible(true, "view_has");
            return "view_has";
        }
        //  终止入职 中止入职
        if (key.equals(OnbrdStatusEnum.BREAK_UP.toString())) {
            getView().setVisible(false, "view_has", "view_exception");
            getView().setVisible(false, "view_enrollstatus", "view_waitstart");
            getView().setVisible(true, "view_break");
            return "view_break";
        }
        //  待入职
        if (key.equals(OnbrdStatusEnum.WAIT_START.toString())) {
            getView().setVisible(false, "view_break", "view_has", "view_enrollstatus",
                "view_exception");
            getView().setVisible(true, "view_waitstart");
            return "view_waitstart";
        }
        //  其他状态
        getView().setVisible(false, "view_break");
        getView().setVisible(false, "view_has", "view_exception", "view_waitstart");
        getView().setVisible(true, "view_enrollstatus");
        return "view_enrollstatus";
    }

}
