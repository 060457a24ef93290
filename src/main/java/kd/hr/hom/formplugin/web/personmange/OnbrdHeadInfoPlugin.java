/*
 * Fills the onboarding bill header form and saves its picture. When the form is created it reads
 * the bill id from the "id" custom parameter and loads that bill. If no bill is found, it shows
 * only the "new" panel, filled from the "billno" parameter, the current user and the current time.
 * Otherwise it shows the two view panels, filled from the bill. The picture field stays read-only
 * until the "modify" operation runs. Changing the picture runs face detection when OCR is enabled,
 * then writes only the picture back to the bill named by the same "id" parameter.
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
import kd.bos.form.control.QRCode;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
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
import kd.hr.hom.common.enums.ViewTypeEnum;
import kd.hr.hom.common.util.ComboPropValueUtils;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.hr.hom.formplugin.web.activity.AbstractOnbrdHeadPlugin;

/**
 * hom_onbrddetailhead表单插件
 */
public class OnbrdHeadInfoPlugin extends AbstractOnbrdHeadPlugin {

    private static final Log logger = LogFactory.getLog(OnbrdHeadInfoPlugin.class);
    /**
     * 控件标识
     */
    private static final String PANEL_NEW = "panel_new";
    /**
     * PANEL_VIEWA and PANEL_VIEWB are always shown or hidden together, and always opposite to
     * PANEL_NEW.
     */
    private static final String PANEL_VIEWA = "panel_viewa";
    private static final String PANEL_VIEWB = "panel_viewb";

    /**
     * 查询字段
     */
    private static final String PROPERTIES_SELECTED = "billno,creator,createtime,name,onbrdtype,org," +
            "enrollstatus,gender,laborrelstatus,phone,peremail,validuntil,starttime,effectdate,processstatus," +
            "candidate.number,onbrdtype.name,picturefield,nationality,viewtype";

    private static final String NEW_CREATETIME = "new_createtime";
    private static final String HOM_ONBRDDETAILHEAD = "hom_onbrddetailhead";

    /**
     * 控件赋值
     *
     * @param eventObject
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        IFormView formView = this.getView();
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // The "id" custom parameter is converted to Long so the filter compares against the
        // numeric primary key.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("id"));
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        String viewType = formShowParameter.getCustomParam("viewtype");
        // The "again" caption is set from the parameter alone, so it appears whether or not a bill
        // is found.
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            setLabelText("viewtypename", ViewTypeEnum.AGAIN.getDesc());
        }
        // Only the fields listed in PROPERTIES_SELECTED are loaded, so the view panels must read
        // nothing outside that list.
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill(PROPERTIES_SELECTED,
                new QFilter[]{qFilter});
        // An unknown or missing id lands here, and the header is treated as a bill that is still
        // being created.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            // 页面效果 仅展示“新建入职单”单据编号、当前用户名称、当前时间
            logger.info("Can not find OnbrdBill By the PkId " + onbrdId);
            formView.setVisible(Boolean.TRUE, PANEL_NEW);
            formView.setVisible(Boolean.FALSE, PANEL_VIEWA, PANEL_VIEWB);
            this.setFieldValueWithPanelNew();
        } else {
            // 页面效果 展示入职单单据基本信息
            onbrdBillInfo.getString("enrollstatus");
            formView.setVisible(Boolean.FALSE, PANEL_NEW);
            // Panel A is filled before panel B, and each writes its own label keys.
            formView.setVisible(Boolean.TRUE, PANEL_VIEWA, PANEL_VIEWB);
            setFieldValueWithPanelViewA(onbrdBillInfo);
            setFieldValueWithPanelViewB(onbrdBillInfo);
            // The picture stays read-only until afterDoOperation sees the "modify" operation.
            formView.setEnable(Boolean.FALSE, "picturefield");
        }
    }


    /**
     * 控件开放方法
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 编辑按钮点击后图片字段可编辑
        if ("modify".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.getView().setEnable(Boolean.TRUE, "picturefield");
        }
    }

    /**
     * 触发保存
     *
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String name = args.getProperty().getName();
        // Changes to any other property are ignored by this handler.
        if (StringUtils.equals(name, "picturefield")) {
            // ocr人脸检测调用
            String relativeUrl = this.getModel().getDataEntity().getString("picturefield");
            // Face detection is skipped for an empty path, but the save below still runs, so
            // clearing the picture is persisted as well.
            if (HRStringUtils.isNotEmpty(relativeUrl)) {
                String imageUrl = FileServiceUtils.getImageFullUrl(relativeUrl);
                if (IHomToCvpAppService.getInstance().ocrIsEnable()) {
                    FaceDetectResult faceDetectResult = IHomFaceDetectService.getInstance().detectFaceImage(imageUrl);
                    logger.info("===faceDetectResult.errorCode:{}===", faceDetectResult.getErrorCode());
                    logger.info("===faceDetectResult.description:{}==", faceDetectResult.getDescription());
                    // A failed detection only shows a tip. The new picture is kept and still saved
                    // below.
                    if (!faceDetectResult.isRightFacePhoto()) {
                        this.getView().showTipNotification(ResManager.loadKDString("未识别到人像内容，请上传人像图片。",
                                "OnbrdInfoEdit_7", "hr-hom-formplugin", new Object[0]));
                    }
                }
            }
            // 保存图片数据（逻辑耦合）
            if (args.getChangeSet().length > 0) {
                // Only the first entry of the change set is used as the value to save.
                Object newValue = args.getChangeSet()[0].getNewValue();
                Object id = this.getView().getFormShowParameter().getCustomParams().get("id");
                // The object is built with just the picture property, so the save writes the id
                // and picture and no other header fields.
                DynamicObject dyo = new OnbrdBillRepository().generateDynamicObject(id, "picturefield");
                dyo.set("id", id);
                dyo.set("picturefield", newValue);
                // The save runs on every picture change, with no separate save operation from the
                // user.
                IOnbrdBillDomainService.getInstance().saveOnbrdBillInfo(dyo);
            }
        }

    }

    /**
     * 页面效果 展示新建入职单信息
     */
    private void setFieldValueWithPanelNew() {
        // The bill number comes from the "billno" custom parameter, because no stored bill exists
        // to read it from.
        setLabelText("new_billno",
                (String) this.getView().getFormShowParameter().getCustomParam(
                        "billno"));// 单据编号
        setLabelText("new_creator", RequestContext.get().getUserName());// 当前用户名称
        // The current time is formatted with the same format as the bill's own createtime field.
        setLabelText(NEW_CREATETIME, HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "createtime", new Date()));// 当前时间
    }

    /**
     * 页面效果 展示入职单信息-头信息(A)
     */
    private void setFieldValueWithPanelViewA(DynamicObject onbrdBillInfo) {
        // 图片
        this.getModel().setValue("picturefield", onbrdBillInfo.getString("picturefield"));
        // 单据名称 一行最多显示50个字符串
        String name = onbrdBillInfo.getString("name");
        // Names longer than 50 characters are cut. For example, a 60-character name becomes its
        // first 50 characters plus "...", 53 in all.
        if (HRStringUtils.isNotEmpty(name) && name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        setLabelText("view_name", name);
        // 单据编号
        String billNo = onbrdBillInfo.getString("billno");
        // The bill number is reused below as both the URL and the value of the QR code.
        setLabelText("view_billno", billNo);
        // 所属组织
        setLabelText("view_org", onbrdBillInfo.getString("org.name"));
        // 创建人名称
        setLabelText("view_creator", onbrdBillInfo.getString("creator.name"));
        // 创建时间
        Date createTime = onbrdBillInfo.getDate("createtime");
        // A missing create time leaves the label empty instead of formatting null.
        setLabelText("view_createtime", createTime != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "createtime", createTime) : "");
        // 单据编号二维码
        QRCode code = this.getView().getControl("barcode");
        code.setUrl(billNo);
        code.setValue(billNo);
        // 入职状态
        String key = this.setLabelStyle(onbrdBillInfo.getString("enrollstatus"));
        // The stored status code is shown as its dropdown display name from the hom_onbrdbilltpl
        // template.
        String text = ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl", "enrollstatus",
                onbrdBillInfo.getString("enrollstatus"));
        setLabelText(key, text);

        //重入
        String viewType = onbrdBillInfo.getString("viewtype");
        // The view type code is turned into its dropdown display name the same way as the status.
        String viewTypeName = ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl", "viewtype",
                viewType);
        setLabelText("viewtype", viewTypeName);

    }

    /**
     * 页面效果 展示入职单信息-头信息(B)
     */
    private void setFieldValueWithPanelViewB(DynamicObject onbrdBillInfo) {
        // 姓名
        String name = onbrdBillInfo.getString("name");
        // The same 50-character cut as in panel A applies here: 50 characters plus "...".
        if (HRStringUtils.isNotEmpty(name) && name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        setLabelText("name", name);
        // 候选人编号
        setLabelText("candidatenumber", onbrdBillInfo.getString("candidate.number"));
        // The candidate number row is hidden when the bill has no candidate number.
        if (StringUtils.isBlank(onbrdBillInfo.getString("candidate.number"))) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap211");
        }
        // 性别
        if (StringUtils.isBlank(onbrdBillInfo.getString("gender.name"))) {
            // Each optional row below is hidden when its source value is blank or null, so only
            // filled rows stay visible.
            this.getView().setVisible(Boolean.FALSE, "genderpanelap");
        }
        setLabelText("gender", onbrdBillInfo.getString("gender.name"));
        // 入职类型
        if (StringUtils.isBlank(onbrdBillInfo.getString("onbrdtype.name"))) {
            this.getView().setVisible(Boolean.FALSE, "onbrdtypename");
        }
        setLabelText("onbrdtypename", onbrdBillInfo.getString("onbrdtype.name"));
        // 手机号
        if (StringUtils.isBlank(onbrdBillInfo.getString("phone"))) {
            this.getView().setVisible(Boolean.FALSE, "phonepanelap");
        }

        // Phone and email are written to model fields, not labels, so they bypass setLabelText.
        this.getModel().setValue("phone", onbrdBillInfo.getString("phone"));

        // 邮箱
        this.getModel().setValue("email", onbrdBillInfo.getString("peremail"));
        if (HRStringUtils.isEmpty(onbrdBillInfo.getString("peremail"))) {
            this.getView().setVisible(Boolean.FALSE, "emailpanelap");
        }

        // 国籍
        DynamicObject nationality = onbrdBillInfo.getDynamicObject("nationality");
        // The nationality row is hidden when there is no nationality. Otherwise it shows the name
        // in the current locale.
        if(HRObjectUtils.isEmpty(nationality)){
            this.getView().setVisible(Boolean.FALSE, "nationalitypanelap");
        }else {
            setLabelText("nationality", nationality.getLocaleString("name").getLocaleValue());
        }

        // 合同结束时间
        Date validtime = onbrdBillInfo.getDate("validuntil");
        setLabelText("validtime", validtime != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "validuntil", validtime) : "");
        // A null contract end date leaves the label empty and hides its row.
        if (validtime == null) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap21");
        }
        // 合同开始时间
        Date starttime = onbrdBillInfo.getDate("starttime");
        setLabelText("starttime", starttime != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "starttime", starttime) : "");
        // A null contract start date leaves the label empty and hides its row.
        if (starttime == null) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap22");
        }
        // 入离职状态
        setLabelText("processstatus", ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl", "processstatus",
                onbrdBillInfo.getString("processstatus")));
        // 入职日期
        Date effectdate = onbrdBillInfo.getDate("effectdate");
        // A null effective date leaves the label empty and hides its row.
        setLabelText("effectdate", effectdate != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "effectdate", effectdate) : "");
        if (effectdate == null) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap23");
        }
    }

    /**
     * Labels missing from the form layout are skipped silently, so callers can pass any key.
     */
    private void setLabelText(String key, String value) {
        Label label = this.getView().getControl(key);
        if (label != null) {
            label.setText(value);
        }
    }

    /**
     * 页面效果 设置入职单头信息入离职状态风格
     *
     * @param key 入职状态
     */
    private String setLabelStyle(String key) {
        // HAS_ONBRD maps to view_has, BREAK_UP maps to view_break, and any other code maps to
        // view_enrollstatus. view_exception is hidden in all three branches.
        if (key.equals(OnbrdStatusEnum.HAS_ONBRD.toString())) {
            this.getView().setVisible(Boolean.FALSE, "view_enrollstatus");
            this.getView().setVisible(Boolean.FALSE, "view_break", "view_exception");
            this.getView().setVisible(Boolean.TRUE, "view_has");
            return "view_has";
        } else if (key.equals(OnbrdStatusEnum.BREAK_UP.toString())) {
            this.getView().setVisible(Boolean.FALSE, "view_has", "view_exception");
            this.getView().setVisible(Boolean.FALSE, "view_enrollstatus");
            this.getView().setVisible(Boolean.TRUE, "view_break");
            return "view_break";
        } else {
            this.getView().setVisible(Boolean.FALSE, "view_break");
            this.getView().setVisible(Boolean.FALSE, "view_has", "view_exception");
            this.getView().setVisible(Boolean.TRUE, "view_enrollstatus");
            return "view_enrollstatus";
        }
    }


}
