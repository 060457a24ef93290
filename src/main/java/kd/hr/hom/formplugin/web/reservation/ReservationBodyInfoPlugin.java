/*
 * Runs the reservation detail form for one onboarding bill, identified by the "onbrdid" custom
 * parameter. Before binding it sets button visibility from the bill's stored statuses; after
 * binding it shows the person header and embeds the reservation info page read-only. Each
 * operation first takes a lock on the bill under the key "hom_reservationbody", which pageRelease
 * gives back. Modify, close and save switch the embedded panel between edit and view; confirm and
 * cancel re-read or update the bill through ReservationService, refresh the parent list and close
 * this form. Confirmation dialogs come back through confirmCallBack, keyed by a callback id and by
 * page-cache entries.
 */
package kd.hr.hom.formplugin.web.reservation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.page.IShowEmbedPageService;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.impl.reservation.ReservationService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.CheckinPanelBtnParamsEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.formplugin.common.CheckHelper;

public class ReservationBodyInfoPlugin extends HRDataBaseEdit {
    private static final Log LOGGER = LogFactory.getLog(ReservationBodyInfoPlugin.class);
    /**
     * Only the two status properties are loaded when the bill is re-read.
     */
    private static final String SELECT_PROPS = "enrollstatus,preenrollstatus";
    /**
     * Used both as an operation key and, for cancel, as the callback id of the confirmation
     * dialog.
     */
    private static final String RESERVATION_CONFIRM = "reservation_confirm";
    private static final String RESERVATION_CANCEL = "reservation_cancel";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The handler check runs before the form opens; the opening rule is decided by that
        // service.
        IPreOpenFormCheckService.getInstance().isHandlerCheck(e);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        this.reloadStatus();
        this.initButton();

        String tipMessage = getView().getFormShowParameter().getCustomParam("tipmessage");
        // The message is cached on first display, so a later rebind of the same page does not show
        // it again.
        if (StringUtils.isNotBlank(tipMessage) && getView().getPageCache().get("tipmessage") == null) {
            getView().getPageCache().put("tipmessage", tipMessage);
            getView().showTipNotification(tipMessage);
        }
    }

    /**
     * Sets the default view-mode buttons: modify is hidden only when the bill is enrolled, while
     * close and save are always hidden. Called again after a successful save and from reloadView
     * to reset the buttons.
     */
    private void reloadStatus() {
        Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (isEnroll) {
            this.getView().setVisible(false, "btn_reservationinfomodify");
        }
        this.getView().setVisible(false,
                "btn_reservationinfoclose",
                "btn_reservationinfosave");
    }

    private void initButton() {
        Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // Reads the stored status rather than the form model, so buttons reflect the saved bill.
        DynamicObject onbrd = IOnbrdBillDomainService.getInstance().findOnbrdBillById(
                SELECT_PROPS, onbrdId);
        String preenrollStatus = onbrd.getString("preenrollstatus");
        // Confirm and cancel stay visible only while the bill waits for reservation confirmation.
        if (!HRStringUtils.equals(PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue(),
                preenrollStatus)) {
            this.getView().setVisible(Boolean.FALSE, "btn_confirm", "btn_cancel");
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        CheckHelper.showPersonHeadView(onbrdId, this.getView());
        // The first embed passes no page-id name, like every view-mode embed in this class.
        this.showCheckinBodyInfo(onbrdId, OperationStatus.VIEW);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        Long onbrdId =  HRJSONUtils
                .getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        // If the lock check fails, the method returns before any button handling, so none of the
        // handling below runs for that click.
        if(!IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdCheck(onbrdId, this.getView(),"hom_reservationbody")){
            return;
        }
        // Every operation key is passed here, but only the three reservation-info buttons are
        // acted on.
        this.clickOnCheckinInfo(operateKey,onbrdId);
        if ("donothing_close".equals(operateKey)) {
            // checkDataChange is true only when nothing changed, so a confirm prompt appears only
            // when an embedded page has unsaved edits; otherwise the form closes at once.
            if (!this.checkDataChange()) {
                this.getView().showConfirm(ResManager.loadKDString(
                        "确认退出？", "OnbrdBodyInfoPlugin_2",
                        "hr-hom-formplugin"),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(operateKey, this));
            } else {
                this.getView().close();
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        // Confirm runs straight after the operation; cancel first asks the user and finishes in
        // confirmCallBack.
        if (HRStringUtils.equals(RESERVATION_CONFIRM, operateKey)){
            this.confirm();
        }
        if (HRStringUtils.equals(RESERVATION_CANCEL, operateKey)){
            this.getView().showConfirm(ResManager.loadKDString(
                    "取消预约将清空预约入职日期和入职地点，请确认是否取消预约。", "ReservationWaitConfirmPlugin_0",
                            "hr-hom-formplugin"),
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(operateKey, this));
        }
    }

    /**
     * Re-reads both statuses from storage so the check uses current data, not what the form
     * showed. Enrolled or terminated bills are refused; a bill still waiting for confirmation is
     * confirmed, the parent list is refreshed and this form closes; any other reservation status
     * gets a "status changed, refresh" error.
     */
    private void confirm() {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(
                getView().getFormShowParameter().getCustomParam("onbrdid"));
        DynamicObject onbrd = IOnbrdBillDomainService.getInstance().findOnbrdBillById(
                SELECT_PROPS, onbrdId);
        String preenrollStatus = onbrd.getString("preenrollstatus");
        String enrollStatus = onbrd.getString("enrollstatus");
        if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(),enrollStatus) ||
                HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(),enrollStatus)){
            getView().showErrorNotification(ResManager.loadKDString("入职状态为“已入职”“已终止”不能进行“确认预约”操作。", "ReservationBodyInfoPlugin_3",
                            "hr-hom-formplugin"));
            return;
        }
        if (HRStringUtils.equals(PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue(),
                preenrollStatus)){
            List<Long> idList = new ArrayList<>();
            idList.add(onbrdId);
            ReservationService.reservationConfirm(idList);
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.showSuccessNotification(ResManager.loadKDString(
                        "确认预约操作成功。", "ReservationBodyInfoPlugin_1",
                        "hr-hom-formplugin"));
                parentView.invokeOperation("refresh");
                // Sending the form action pushes the parent's notification and refresh to the
                // client, since the parent is updated from this form's request.
                this.getView().sendFormAction(parentView);
            }
            this.getView().close();
            return;
        }
        this.getView().showErrorNotification(ResManager.loadKDString("预约状态已发生变更，请刷新页面重试。", "ReservationBodyInfoPlugin_4",
                "hr-hom-formplugin"));
    }


    /**
     * Finds an embedded page by the page id cached under pageNumber in the page-cache service.
     */
    protected IFormView getEmbedPageView(String pageNumber) {
        IFormView view = this.getView();
        IPageCache pageCache = view.getService(IPageCache.class);
        String cardPageId = pageCache.get(pageNumber);
        return view.getView(cardPageId);
    }

    /**
     * True only when both embedded views are unchanged; a missing view counts as unchanged.
     */
    private boolean checkDataChange() {
        IFormView reservationInfoView = this
                .getEmbedPageView(CheckinPanelBtnParamsEnum.RESERVATION_INFO.getPageIdName());
        IFormView checkinInfoView = this
                .getEmbedPageView(CheckinPanelBtnParamsEnum.CHECKIN_INFO.getPageIdName());
        return this.childViewChange(reservationInfoView) && this.childViewChange(checkinInfoView);
    }

    /**
     * Returns false only for a view whose model reports changed data. Example: a null view, or a
     * view whose model is unchanged, returns true.
     */
    private boolean childViewChange(IFormView childView) {
        if (childView != null && childView.getModel() != null
                && childView.getModel().getDataChanged()) {
            return false;
        }
        return true;
    }

    private void clickOnCheckinInfo(String operateKey,Long onbrdId){
        switch(operateKey){
            case "btn_reservationinfomodify":
                this.updatePageStatusToEdit(CheckinPanelBtnParamsEnum.RESERVATION_INFO,onbrdId,OperationStatus.EDIT);
                break;
            case "btn_reservationinfoclose":
                this.checkCloseChange(CheckinPanelBtnParamsEnum.RESERVATION_INFO,onbrdId);
                break;
            case "btn_reservationinfosave":
                // On failure the panel stays in edit mode and invokeChildOperation has already
                // shown the reason.
                if (this.invokeChildOperation(CheckinPanelBtnParamsEnum.RESERVATION_INFO, "save")) {
                    this.updatePageStatusToView(CheckinPanelBtnParamsEnum.RESERVATION_INFO, onbrdId, OperationStatus.VIEW);
                    this.getView().updateView();
                    // Resets the buttons after updatePageStatusToView, so modify is hidden again
                    // if the bill is now enrolled.
                    this.reloadStatus();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Re-embeds the page in EDIT and passes its page-id name; invokeChildOperation and
     * checkCloseChange later look the page up under that name.
     */
    private void updatePageStatusToEdit(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum,Long onbrdId,OperationStatus status){
        this.showEmbedPage(checkinPanelBtnParamsEnum.getPageNumber(),checkinPanelBtnParamsEnum.getTargetKey(),checkinPanelBtnParamsEnum.getPageIdName(),onbrdId,status);
        this.getView().setVisible(Boolean.FALSE,checkinPanelBtnParamsEnum.getBtnModify());
        this.getView().setVisible(Boolean.TRUE,checkinPanelBtnParamsEnum.getBtnClose(),checkinPanelBtnParamsEnum.getBtnSave());
    }

    /**
     * Runs an operation on the embedded page and returns whether it succeeded. On failure exactly
     * one message is shown, picked in this order: validation details, the result message, clear
     * text, the interaction's simple message, then a default permission tip that is also logged.
     */
    private boolean invokeChildOperation(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, final String operation) {
        IFormView view = this.getView();
        String pageId = getPageCache().get(checkinPanelBtnParamsEnum.getPageIdName());
        IFormView childView = view.getView(pageId);
        OperationResult operationResult = childView.invokeOperation(operation);
        if (operationResult.isSuccess()) {
            return true;
        }
        if (operationResult.getAllErrorOrValidateInfo().size() > 0) {
            view.showOperationResult(operationResult);
        } else if (HRStringUtils.isNotEmpty(operationResult.getMessage())) {
            String msg = operationResult.getMessage();
            //带校验前缀的消息去掉前缀后按错误提示展示
            if (msg.startsWith("validateStaffUseResult:")){
                view.showErrorNotification(msg.replaceFirst("validateStaffUseResult:",""));
            } else {
                view.showTipNotification(msg);
            }
        } else if (HRStringUtils.isNotEmpty(operationResult.getClearText())) {
            view.showTipNotification(operationResult.getClearText());
        } else if (operationResult.getInteractionContext() != null
                && HRStringUtils.isNotEmpty(operationResult.getInteractionContext().getSimpleMessage())){
            view.showTipNotification(operationResult.getInteractionContext().getSimpleMessage());
        } else {
            String defaultTip = ResManager.loadKDString("没有对应的数据操作权限，请联系管理员。",
                    "HomOnbrdDataBaseEdit_3", "hr-hom-formplugin");
            LOGGER.info("operationResult:{}, defaultTip:{}",HOMObjectUtils.toJSONString(operationResult),defaultTip);
            //默认消息提示
            view.showTipNotification(defaultTip);
        }
        return false;
    }

    private void checkCloseChange(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum,Long onbrdId){
        String pageId = getPageCache().get(checkinPanelBtnParamsEnum.getPageIdName());
        IFormView childView = this.getView().getView(pageId);
        // Both values are cached before the change check, so confirmCallBack can find which panel
        // asked and return it to view mode.
        this.getPageCache().put("pageNumber", checkinPanelBtnParamsEnum.getPageNumber());
        this.getPageCache().put("onbrdid", onbrdId.toString());
        if (childView != null && childView.getModel() != null
                && childView.getModel().getDataChanged()) {
            // The panel's page number serves as the callback id, and confirmCallBack compares it
            // with the cached "pageNumber".
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(checkinPanelBtnParamsEnum.getPageNumber(), this);
            this.getView().showConfirm(
                    String.format(
                            ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？%s" + "若不保存，将丢失这些更改。",
                                    "CheckinBodyInfoPlugin_0", "hr-hom-formplugin"),
                            System.lineSeparator()),
                    MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
        } else {
            this.updatePageStatusToView(checkinPanelBtnParamsEnum, onbrdId, OperationStatus.VIEW);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(formShowParameter.getCustomParam("onbrdid"));
        String actionId = messageBoxClosedEvent.getCallBackId();
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            switch (actionId) {
                case "donothing_close":
                    this.getView().close();
                    // Refreshes the parent list and resets this view's state after the close
                    // request.
                    this.reloadView();
                    break;
                case RESERVATION_CANCEL:
                    this.cancel();
                    break;
                default:
                    break;
            }
            String pageNumber = getPageCache().get("pageNumber");
            // No panel close has been requested yet, so there is nothing to switch back.
            if (StringUtils.isBlank(pageNumber)) {
                return;
            }
            if (HRStringUtils.equals(actionId, pageNumber)) {
                CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum = CheckinPanelBtnParamsEnum.getEnumByName(pageNumber);
                this.updatePageStatusToView(checkinPanelBtnParamsEnum, onbrdId, OperationStatus.VIEW);
            }
        }
    }

    /**
     * Cancels the reservation of the current bill, then shows a success message on the parent,
     * refreshes it and closes this form. Reached only from the Yes branch of the cancel dialog.
     */
    private void cancel() {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(
                getView().getFormShowParameter().getCustomParam("onbrdid"));
        List<Long> idList = new ArrayList<>();
        idList.add(onbrdId);
        ReservationService.reservationCancel(idList);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.showSuccessNotification(ResManager.loadKDString(
                    "取消预约操作成功。", "ReservationBodyInfoPlugin_2",
                    "hr-hom-formplugin"));
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
        this.getView().close();
    }

    /**
     * Refreshes the parent list if there is one, then updates this view and resets the buttons
     * through reloadStatus.
     */
    private void reloadView(){
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
        this.getView().updateView();
        this.reloadStatus();
    }

    /**
     * Re-embeds the page in the given status without a page-id name, shows modify and hides close
     * and save.
     */
    private void updatePageStatusToView(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum,Long onbrdId,OperationStatus status){
        this.showEmbedPage(checkinPanelBtnParamsEnum.getPageNumber(),checkinPanelBtnParamsEnum.getTargetKey(),null,onbrdId,status);
        this.getView().setVisible(Boolean.TRUE,checkinPanelBtnParamsEnum.getBtnModify());
        this.getView().setVisible(Boolean.FALSE,checkinPanelBtnParamsEnum.getBtnClose(),checkinPanelBtnParamsEnum.getBtnSave());
    }

    private void showCheckinBodyInfo(Long onbrdId,OperationStatus status) {
        this.showEmbedPage("hom_reservationinfo",
                "reservationinfopanel", null, onbrdId, status);
    }

    private void showEmbedPage(String pageNumber,String targetKey,String pageIdName,Long onbrdId,OperationStatus status){
        // Embedding is done by the shared page service against this form's view.
        IShowEmbedPageService.getInstance().showEmbedPage(pageNumber,targetKey,pageIdName,onbrdId,status,this.getView());
    }

    @Override
    public void pageRelease(EventObject e) {
        Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // Must use the same key as the lock taken in beforeDoOperation so the bill lock is
        // released.
        IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdCheck(onbrdId,"hom_reservationbody");
    }

}
