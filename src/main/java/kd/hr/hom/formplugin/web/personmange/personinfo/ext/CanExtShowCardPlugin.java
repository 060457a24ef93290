/*
 * Renders one extension record as a card inside the list page and handles viewing, editing and
 * deleting that record. afterCreateNewData reads the preformatted showcols, columnMap and
 * columnName parameters, sets the title, obj and cardid fields, and builds one labelled row per
 * field. It then hides either the edit and delete buttons or the view button, depending on
 * enrollment. For an enrolled bill, every operation except btn_view is cancelled. After success,
 * edit and view open the editinfo form modally. Delete checks that the record still exists, takes
 * a lock and asks for confirmation; confirmCallBack then deletes the record and releases the lock.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseExtViewPlugin;

/**
 * 显示卡片详情界面-扩展组件
 */
public class CanExtShowCardPlugin extends HcfDataBaseExtViewPlugin {

    /**
     * Opens the edit form in EDIT status, which falls back to VIEW when the modify lock cannot be
     * taken.
     */
    private static final String BTN_EDIT = "btn_edit";
    private static final String BTN_DEL = "btn_del";
    private static final String BTN_VIEW = "btn_view";
    /**
     * Title field, filled with objname followed by the card index.
     */
    private static final String TITLEINFO = "titleinfo";
    /**
     * Key of the panel whose metadata is replaced by the generated rows.
     */
    private static final String HCFEXTPANEL = "hcfextpanel";
    /**
     * The suffixes are appended to each field name, giving every row panel and label a key unique
     * within the card.
     */
    private static final String SUFFIX = "extpanel";
    private static final String SUFFIX_LABEL = "extlabel";
    /**
     * Model field that keeps the record id until the delete confirmation comes back.
     */
    private static final String CARDID = "cardid";

    /**
     * 卡片显示
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // These parameters come from the list page: the map from its getCanParams, plus index,
        // obj, candidateid, onbrdid and id.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();
        // 配置项展示
        String showcols = (String) customParams.get("showcols");
        // Rows appear in the same order as the configured field names.
        String [] fieldArray= showcols.split(",");
        Map<String, String> columnMap = (Map<String, String>) customParams.get("columnMap");
        Map<String, String> columnNames = (Map<String, String>) customParams.get("columnName");
        // Plain concatenation: objname "Education" with index "2" gives the title "Education2".
        this.getModel().setValue(TITLEINFO, (String) customParams.get("objname") + customParams.get("index"));
        this.getModel().setValue("obj", (String)customParams.get("obj"));
        this.getModel().setValue(CARDID, (Long)customParams.get("id"));

        // 信息展示
        FlexPanelAp hcfextpanel = new FlexPanelAp();
        hcfextpanel.setKey(HCFEXTPANEL);
        hcfextpanel.setDirection("column");
        for (String field : fieldArray) {
            // label
            FlexPanelAp flexPanelAp = this.getPanelAp(field, columnNames.get(field), columnMap.get(field));
            hcfextpanel.getItems().add(flexPanelAp);
        }
        getView().updateControlMetadata(hcfextpanel.getKey(), hcfextpanel.createControl());
        // The id is converted to Long first; if it is null, no buttons are hidden.
        isEnrolled(HRJSONUtils.getLongValOfCustomParam(customParams.get("onbrdid")));
    }

    private FlexPanelAp getPanelAp(String field, String fieldName, String value){
        FlexPanelAp panelAp = new FlexPanelAp();
        // Keys derive from the field name, so configured field names must be distinct.
        panelAp.setKey(field + SUFFIX);
        panelAp.setWidth(new LocaleString("280px"));
        panelAp.setHeight(new LocaleString("20px"));
        panelAp.setGrow(1); // 一定等比例
        panelAp.setShrink(1);
        panelAp.setDirection("row");
        panelAp.setAlignItems("center");
        panelAp.setStyle(this.createStyle());
        panelAp.setOverflow("hidden"); // 防止label挤满卡片panel
        panelAp.getItems().add(this.getLabelAp(field, fieldName, value));

        return panelAp;
    }

    /**
     * 生成“字段名：值”标签
     * @param field
     * @param fieldName
     * @param value
     * @return
     */
    private LabelAp getLabelAp(String field, String fieldName, String value){
        LabelAp labelap = new LabelAp();
        labelap.setKey(field + SUFFIX_LABEL);
        // A missing value leaves only the caption and the full-width colon.
        if(value == null){
            labelap.setName(new LocaleString(fieldName + "："));
        }else{
            labelap.setName(new LocaleString(fieldName + "：" + value));
        }
        labelap.setForeColor("#000000");

        return labelap;
    }

    /**
     * The 10px top margin separates consecutive rows.
     */
    private Style createStyle(){
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("10px");
        style.setMargin(margin);
        return style;
    }

    /**
     * 已入职时取消查看以外的操作
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Viewing is always allowed, even for an enrolled bill.
        if(BTN_VIEW.equals(operateKey)){
            return;
        }else{
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            // Without a bill id, no enrollment check is made and the operation goes ahead.
            if(onbrdId == null){
                return;
            }else{
                if(IOnbrdCommonAppService.getInstance().isEnrolledWithTip(getView(), onbrdId)){
                    args.setCancel(true);
                }
            }
        }
    }
    /**
     * 扩展信息编辑、删除、查看
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!HRObjectUtils.isEmpty(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            final FormOperate operate = (FormOperate) args.getSource();
            // These three checks are independent, and at most one key can match.
            if(BTN_EDIT.equals(operate.getOperateKey())){
                this.editCanCardPage(OperationStatus.EDIT);
            }
            if(BTN_DEL.equals(operate.getOperateKey())){
                this.delCanExtCardPage();
            }
            if(BTN_VIEW.equals(operate.getOperateKey())){
                this.editCanCardPage(OperationStatus.VIEW);
            }
        }
    }

    /**
     * 根据是否已入职控制卡片按钮显示
     * @param onbrd
     */
    private void isEnrolled(Object onbrd){
        // instanceof is also false for null, so an absent bill id hides neither button group.
        if(onbrd instanceof  Long){
            boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled((Long)onbrd);
            if(isEnroll){
                // When enrolled, only the view button stays; otherwise only edit and delete stay.
                this.getView().setVisible(Boolean.FALSE, new String[]{"editanddeleteap"});
            }else{
                this.getView().setVisible(Boolean.FALSE, new String[]{"viewap"});
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // btn_del is the callback id given to the confirm in delCanExtCardPage.
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Deletes only when the delete confirmation is answered Yes. The delete lock taken in
        // delCanExtCardPage is released in finally whether the delete succeeds, fails or throws,
        // and on any other answer in the else branch.
        if (HRStringUtils.equals(actionId, BTN_DEL) && MessageBoxResult.Yes == resultValue) {
            // Both values were written into the model in afterCreateNewData.
            Long cardId = (Long)this.getModel().getValue(CARDID);
            String entityNum = String.valueOf(this.getModel().getValue("obj"));
            try {
                Map<String, Object> result = IHomToHcfAppService.getInstance().deleteById(cardId,entityNum);
                Boolean success = (Boolean) result.get("success");
                if (success) {
                    // Attachments are removed only after a successful delete. They are keyed by
                    // the id and obj parameters, which name the same record as cardid.
                    delAllAttachment((Long)customParams.get("id"),(String) customParams.get("obj"));
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功！",
                            "CanFamilyEdit_2", "hr-hom-formplugin", new Object[0]));
                    // Refreshing the parent list page rebuilds its cards without the deleted one.
                    this.getView().getParentView().updateView();
                    this.getView().sendFormAction(this.getView().getParentView());
                }else{
                    this.getView().showErrorNotification((String) result.get("message"));
                }
            }finally {
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(cardId,entityNum,"delete");
            }
        } else if (HRStringUtils.equals(actionId, BTN_DEL)) {
            // Any answer other than Yes only releases the delete lock, with the same id, entity
            // and key.
            IOnbrdCommonAppService.getInstance().releaseLockByHCF((Long)this.getModel().getValue(CARDID),String.valueOf(this.getModel().getValue("obj")),"delete");
        }
    }


    private void delCanExtCardPage(){
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(customParams.get("candidateid"));
        Long dataId = HRJSONUtils.getLongValOfCustomParam(customParams.get("id"));
        String obj = (String)customParams.get("obj");
        // 校验数据在表中不存在或已被删除
        if(!this.checkDataIsExistById(dataId, candidateId, obj)){
            String errMsg = ResManager.loadKDString("%s不存在或已被删除，请刷新界面。", "CanExtShowCardPlugin_0", "hr-hom-formplugin",
                    new Object[]{customParams.get("objname")});
            this.getView().showTipNotification(errMsg);
            return;
        }
        // 锁定界面,利用传递的ID进行判断加锁解锁
        if(!getRequireLock(dataId, obj, "delete")){
            return;
        }
        // The answer comes back through confirmCallBack with the callback id btn_del.
        this.getView().showConfirm(ResManager.loadKDString("确认删除当前记录？", "CanFamilyEdit_1", "hr-hom-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener(BTN_DEL, this));

    }
    /**
     * 根据id检查数据在数据库中是否存在
     * @param id
     * @param candidateId
     * @return
     */
    private boolean checkDataIsExistById(Long id, Long candidateId, String obj){
        // The record exists when the lookup by id, candidate and entity returns at least one row.
        final DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id,candidateId, obj);
        return !CollectionUtils.isEmpty(coll);
    }

    /**
     * 编辑当前卡片，只能编辑一条
     */
    private void editCanCardPage(OperationStatus operationStatus) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(customParams.get("candidateid"));
        Long id = HRJSONUtils.getLongValOfCustomParam(customParams.get("id"));
        String obj = (String)customParams.get("obj");
        // 校验数据在表中不存在或已被删除
        if(!this.checkDataIsExistById(id, candidateId, obj)){
            String errMsg = ResManager.loadKDString("%s不存在或已被删除，请刷新界面。", "CanExtShowCardPlugin_0", "hr-hom-formplugin",
                    new Object[]{customParams.get("objname")});
            this.getView().showTipNotification(errMsg);
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(operationStatus);
        if(OperationStatus.EDIT.equals(operationStatus)){
            // A failed modify lock downgrades the form to VIEW, so the record still opens
            // read-only instead of not at all.
            if(!getRequireLock(id, obj, "modify")){
                formShowParameter.setStatus(OperationStatus.VIEW);
            }
        }
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(customParams.get("onbrdid"));
        formShowParameter.setCustomParam("onbrdid", onbrdBillId);
        // The status chosen above decides which view CanExtEditPlugin refreshes when it closes.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId((String) customParams.get("editinfo"));
        formShowParameter.setCustomParam("candidateid",candidateId);
        formShowParameter.setCustomParam("id", id);
        formShowParameter.setCustomParam("obj", obj);
        formShowParameter.setCustomParam("showcols", customParams.get("showcols"));
        formShowParameter.setCaption((String) customParams.get("objname"));
        getView().showForm(formShowParameter);
    }
    // 可扩展组件加锁
    private boolean getRequireLock(Long id,String entityNum,String opKey){
        // The same entity number and operation key, "delete" or "modify", identify the lock that
        // releaseLockByHCF later frees.
        return IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(this.getView(),id, entityNum,opKey);
    }

}
