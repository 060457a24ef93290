/*
 * Drives an onboarding bill's person-info page. It embeds a header form and a set of info
 * sub-pages for the bill and candidate ids taken from the form's custom parameters, then routes
 * toolbar operations to per-panel handlers. Button visibility is set first by the bill's
 * enrollment status and then by permission checks for each panel. The base-info, contact and
 * background-check panels share one modify, close and save flow: a row lock on the hom_onbrdinfo
 * entity is taken before a panel switches to edit, and it is released after a save succeeds or a
 * close goes through. Closing the whole page asks for confirmation when any of those three child
 * pages holds unsaved changes, and the answer comes back through confirmCallBack.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.HomPageToHcfPageEnum;
import kd.hr.hom.common.enums.OnbrdPanelBtnParamsEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.ViewTypeEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.formplugin.web.base.HomOnbrdDataBaseEdit;

/**
 * 办理单信息界面插件
 */
public class OnbrdPersonBodyInfoPlugin extends HomOnbrdDataBaseEdit {

    /**
     * Shared by all instances. It records bill lookup misses, errors swallowed while reading child
     * views, and panels hidden for lack of permission.
     */
    private static final Log logger = LogFactory.getLog(OnbrdPersonBodyInfoPlugin.class);
    /**
     * 启动
     */
    private static final String KEY_BTN_START = "barstart";

    /**
     * 确认
     */
    private static final String KEY_BTN_CONFIRM = "barconfirm";

    /**
     * 撤销
     */
    private static final String KEY_BTN_BREAKUP = "barbreakup";

    /**
     * 关闭
     */
    private static final String BTN_CLOSE = "barclose";

    /**
     * 按钮 标签禁用
     */
    private static final String KEY_BTN_BILLEDIT = "btn_billedit";

    /**
     * 活动录入分页key
     */
    private static final String TABPAGE_KEY_ACTIVITY = "tabactivity";
    /**
     * 子页面部分容器
     */
    private static final String FLEXPANELAP = "flexpanelap";
    /**
     * Save button key. It is hidden together with the start, confirm and undo buttons once the
     * bill is enrolled or undone.
     */
    private static final String BARSAVE = "barsave";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The bill id arrives as the onbrdid custom parameter, and every method here that needs it
        // reads it again the same way rather than keeping it in a field. The view is then rebuilt
        // for the enrollment status inside the flexpanelap container. The save and close buttons
        // of the three editable panels start hidden here.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        //按入职状态生成视图
        IOnbrdBillDomainService.getInstance().generateViewForEnrollStatus(onbrdId, this.getView(), new String[]{FLEXPANELAP});

        //默认隐藏保存和关闭按钮
        getView().setVisible(Boolean.FALSE, "btn_personinfoclose", "btn_personinfosave", "btn_contactclose", "btn_contactsave", "btn_checkclose", "btn_checksave");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // Only the enrollstatus field is loaded, for the bill whose id equals onbrdid.
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBill("enrollstatus", new QFilter[]{qFilter});
        // With no bill found, the error is shown and the method returns early. In that case the
        // status-based hiding is skipped, and neither the header nor any info page is embedded.
        if (HRObjectUtils.isEmpty(onbrdDyObj)){
            logger.info("Can not find OnbrdBill By the PkId " + onbrdId);
            getView().showErrorNotification(ResManager.loadKDString("找不到对应的入职单。","OnbrdPersonBodyInfoPlugin_0","hr-hom-formplugin"));
            return;
        }

        //待入职 隐藏启动按钮
        //已入职 已撤销 隐藏保存、启动、确认、撤销及标签相关的按钮
        String enrollStatus =  onbrdDyObj.getString("enrollstatus");
        // Status decides what is hidden. For example, a WAIT_ONBRD bill loses only the start
        // button, while a bill in any status other than the three named here loses confirm, undo
        // and the activity tab.
        if (OnbrdStatusEnum.WAIT_ONBRD.toString().equals(enrollStatus)){
            getView().setVisible(Boolean.FALSE, KEY_BTN_START);
        } else if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(enrollStatus) || OnbrdStatusEnum.BREAK_UP.toString().equals(enrollStatus)){
            // Enrolled or undone bills become read-only here: the save, start, confirm, undo and
            // tag-edit buttons and three advanced-container toolbars are all hidden.
            getView().setVisible(Boolean.FALSE, BARSAVE, KEY_BTN_START, KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, KEY_BTN_BILLEDIT);
            getView().setVisible(Boolean.FALSE, "advcontoolbarap", "advcontoolbarap1", "advcontoolbarap1111121");
        }else {
            //其他状态不展示确认、撤销及活动录入相关控件
            getView().setVisible(Boolean.FALSE, KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, TABPAGE_KEY_ACTIVITY);
        }

        //从单据头部的基本信息嵌入页面
        showEntryBaseInfo("hom_onbrdpersoninfohead", "persononbrdhead", onbrdId, "");

        //信息集显示
        Tuple<String, String> dataIds = getOnbrdId();
        // The tuple carries the bill id and the candidate id as strings, and every embedded info
        // page below is opened with it.
        showPersonInfo(dataIds);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // 获取按钮Key, 判断执行的按钮操作
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // The operation key selects the branch below, and the three panel handlers switch on the
        // same key.
        String opKey = operate.getOperateKey();

        //关闭入职办理单
        if (HRStringUtils.equals("donothing_close", opKey)) {
            // checkDataChange returns true when no child page has unsaved changes. So the exit
            // prompt appears only when at least one of the three panels is dirty, and its callback
            // id BTN_CLOSE routes the answer to confirmCallBack.
            if (!checkDataChange()) {
                //如果有未保存的页面弹出确认信息
                getView().showConfirm(ResManager.loadKDString("确认退出？", "OnbrdBodyInfoPlugin_2", "hr-hom-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(BTN_CLOSE, this));
            } else {
                this.getView().close();
            }
            // Returning here keeps the close operation away from the panel handlers.
            return;
        }

        //查看入职办理信息
        if (HRStringUtils.equals("donothing_view", opKey)) {
            // No return follows, so the view key also reaches the three handlers below. There it
            // matches no case and falls to default.
            openOnbrdInfo();
        }

        // Each handler owns a distinct set of button keys and ignores all others, so at most one
        // of them acts per operation.
        Tuple<String, String> dataIds = getOnbrdId();
        //人员基础信息
        clickOnPersonInfo(opKey, dataIds);
        //通讯信息
        clickOnContactInfo(opKey, dataIds);
        //背调信息
        clickCheckInfo(opKey, dataIds);
    }

    /**
     * 打开入职办理单信息
     */
    private void openOnbrdInfo() {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        FormShowParameter showParameter = new FormShowParameter();
        // Loads the name and view type for the caption, and the candidate whose id is passed to
        // the opened form.
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBillById("id,name,candidate,viewtype",onbrdId);
        String name = onbrdDyObj.getString("name");
        String viewType = onbrdDyObj.getString("viewtype");
        // An AGAIN view type gets the re-onboarding caption followed by the bill name. Any other
        // type, including null, gets the plain onboarding caption.
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("再入职办理单-%s", "OnbrdBillListPlugin_2", "hr-hom-formplugin"), name));
        } else {
            showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("入职办理单-%s", "OnbrdBillListPlugin_0", "hr-hom-formplugin"), name));
        }
        showParameter.setFormId("hom_persononbrdhandlebody");
        // The current form's app id is handed on under checkRightAppId.
        showParameter.setCustomParam("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        // 设置打开方式
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.EDIT);
        IFormView currView = this.getView();
        IFormView parentView = HOMObjectUtils.getCurrAppHomeView(currView);
        // When an app home view is found, its page id serves as the root. Otherwise the current
        // form's own root page id is used.
        String appRootPageId = parentView == null ? currView.getFormShowParameter().getRootPageId() : parentView.getPageId();
        // The page id is derived from the target form id, the bill id and that root id, and is set
        // explicitly instead of being left to the platform.
        String pageId = HOMObjectUtils.getUniquePageId("hom_persononbrdhandlebody", onbrdId, appRootPageId);
        showParameter.setPageId(pageId);
        // The opened form receives the same onbrdid and candidateid parameters this page reads.
        showParameter.setCustomParam("onbrdid",onbrdId);
        showParameter.setCustomParam("candidateid",onbrdDyObj.getString("candidate.id"));
        currView.showForm(showParameter);
    }

    /**
     * 检查数据是否变化
     */
    private boolean checkDataChange() {
        // Each panel's embedded view is fetched by its page number. Any of them may be null, which
        // childViewChange treats as unchanged.
        IFormView personInfoView = getEmbedPageViewOfClose(OnbrdPanelBtnParamsEnum.PERSON_INFO.getPageNumber());
        IFormView contactView = getEmbedPageViewOfClose(OnbrdPanelBtnParamsEnum.CONTACT.getPageNumber());
        IFormView checkView = getEmbedPageViewOfClose(OnbrdPanelBtnParamsEnum.CHECK.getPageNumber());
        // Returns true only if all three are unchanged. For example, base info untouched, contact
        // edited and check never opened gives true && false && true = false, which triggers the
        // exit prompt.
        return childViewChange(personInfoView) && childViewChange(contactView) && childViewChange(checkView);
    }

    /**
     *  个别页面的变化判断
     */
    private boolean childViewChange(IFormView childView) {
        try {
            // True means no unsaved changes. A missing view, a missing model, or a model whose
            // dataChanged flag is false all count as unchanged.
            if (null == childView || null == childView.getModel() || !childView.getModel().getDataChanged()) {
                return true;
            } else {
                return false;
            }
        } catch (KDException exp) {
            // A KDException while reading the child model is logged and counted as unchanged, so
            // the page can still close without a prompt.
            logger.warn(exp);
            return true;
        }

    }

    /**
     * 背调信息的点击事件
     */
    private void clickCheckInfo(String lblKey, Tuple<String, String> dataIds) {
        /* 已入职时不允许修改或保存 */
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        // Modify and save are blocked for an enrolled bill. isEnrolledWithTip shows its own tip,
        // so this method only returns. Close is not part of this check, so it still runs and can
        // release the lock.
        if (("btn_checkmodity".equals(lblKey) || "btn_checksave".equals(lblKey))
                && onbrdCommonAppService.isEnrolledWithTip(getView(), HRJSONUtils.getLongValOfCustomParam(dataIds.item1))) {
            return;
        }

        switch (lblKey) {
            case "btn_checkmodity":
                // For this panel the lock on hom_onbrdinfo is requested first. The panel switches
                // to edit only when both the lock and the permission check succeed.
                if (require(dataIds,  "hom_onbrdinfo")) {
                    /* 背调的修改权限控制 */
                    if (!onbrdCommonAppService.checkPermissionAndShowTips(
                            HomPageToHcfPageEnum.CHECK_INFO_AP.getHomPageNumberView(), "4715a0df000000ac", getView())) {
                        return;
                    }

                    // The final false is what this panel passes to every page-status call, where
                    // the base-info and contact panels pass true.
                    updatePageStatusToEdit(
                            OnbrdPanelBtnParamsEnum.CHECK.getPageNumber(),
                            OnbrdPanelBtnParamsEnum.CHECK.getTargetKey(),
                            dataIds,
                            OnbrdPanelBtnParamsEnum.CHECK.getBtnModify(),
                            OnbrdPanelBtnParamsEnum.CHECK.getBtnSave(),
                            OnbrdPanelBtnParamsEnum.CHECK.getBtnClose(),
                            false);
                }
                break;
            case "btn_checkclose":
                // checkCloseChange receives the close button before the save button, the reverse
                // of the order used in the status-update calls. This panel passes false and an
                // empty form id, and the lock is released only when the call returns true.
                if (checkCloseChange(
                        OnbrdPanelBtnParamsEnum.CHECK.getPageNumber(),
                        OnbrdPanelBtnParamsEnum.CHECK.getTargetKey(),
                        dataIds,
                        OnbrdPanelBtnParamsEnum.CHECK.getBtnModify(),
                        OnbrdPanelBtnParamsEnum.CHECK.getBtnClose(),
                        OnbrdPanelBtnParamsEnum.CHECK.getBtnSave(),
                        false,
                        "")) {
                    releaseLock(dataIds);
                }
                break;
            case "btn_checksave":
                /* 保存权限控制 */
                if (!onbrdCommonAppService.checkPermissionAndShowTips(HomPageToHcfPageEnum.CHECK_INFO_AP.getHomPageNumberView(), "0=KX5+QVF5+R", getView())) {
                    return;
                }
                // The embedded page runs its own save operation. Only on success does the panel go
                // back to view status and drop the lock, so a failed save leaves the panel as it
                // is with the lock still held.
                if (invokeChildOperation(OnbrdPanelBtnParamsEnum.CHECK.getPageNumber(), "save")) {
                    updatePageStatusToView(OnbrdPanelBtnParamsEnum.CHECK.getPageNumber(),
                            OnbrdPanelBtnParamsEnum.CHECK.getTargetKey(),
                            dataIds,
                            OnbrdPanelBtnParamsEnum.CHECK.getBtnModify(),
                            OnbrdPanelBtnParamsEnum.CHECK.getBtnSave(),
                            OnbrdPanelBtnParamsEnum.CHECK.getBtnClose(),
                            false);
                    releaseLock(dataIds);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通讯信息的点击事件
     */
    private void clickOnContactInfo(String lblKey, Tuple<String, String> dataIds) {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        //已入职时不允许修改或保存
        if (("btn_contactmodity".equals(lblKey) || "btn_contactsave".equals(lblKey))
                && onbrdCommonAppService.isEnrolledWithTip(getView(), HRJSONUtils.getLongValOfCustomParam(dataIds.item1))) {
            return;
        }

        switch (lblKey) {
            case "btn_contactmodity":
                /* 权限控制 */
                if (!onbrdCommonAppService.checkPermissionAndShowTips(
                        "hom_cancontactinfo", "4715a0df000000ac", getView())) {
                    return;
                }

                // Unlike the check panel, permission is checked before the lock is requested here,
                // so a user who fails the check never takes the lock.
                if (require(dataIds,  "hom_onbrdinfo")) {
                    updatePageStatusToEdit(
                            OnbrdPanelBtnParamsEnum.CONTACT.getPageNumber(),
                            OnbrdPanelBtnParamsEnum.CONTACT.getTargetKey(),
                            dataIds,
                            OnbrdPanelBtnParamsEnum.CONTACT.getBtnModify(),
                            OnbrdPanelBtnParamsEnum.CONTACT.getBtnSave(),
                            OnbrdPanelBtnParamsEnum.CONTACT.getBtnClose(),
                            true);
                }
                break;
            case "btn_contactclose":
                // The hcf_cancontactinfo form id is passed along with the panel keys, and the lock
                // is released once the close goes through.
                if (checkCloseChange(
                        OnbrdPanelBtnParamsEnum.CONTACT.getPageNumber(),
                        OnbrdPanelBtnParamsEnum.CONTACT.getTargetKey(),
                        dataIds,
                        OnbrdPanelBtnParamsEnum.CONTACT.getBtnModify(),
                        OnbrdPanelBtnParamsEnum.CONTACT.getBtnClose(),
                        OnbrdPanelBtnParamsEnum.CONTACT.getBtnSave(),
                        true,
                        "hcf_cancontactinfo")) {
                    releaseLock(dataIds);
                }
                break;
            case "btn_contactsave":
                // A successful child save returns the panel to view status and releases the lock.
                // A failed save leaves both as they are.
                if (invokeChildOperation(OnbrdPanelBtnParamsEnum.CONTACT.getPageNumber(), "save")) {
                    updatePageStatusToView(OnbrdPanelBtnParamsEnum.CONTACT.getPageNumber(),
                            OnbrdPanelBtnParamsEnum.CONTACT.getTargetKey(),
                            dataIds,
                            OnbrdPanelBtnParamsEnum.CONTACT.getBtnModify(),
                            OnbrdPanelBtnParamsEnum.CONTACT.getBtnSave(),
                            OnbrdPanelBtnParamsEnum.CONTACT.getBtnClose(),
                            true);
                    releaseLock(dataIds);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 个人信息的点击事件
     */
    private void clickOnPersonInfo(String lblKey, Tuple<String, String> dataIds) {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        //已入职时不允许修改或保存
        if (("btn_personinfomodify".equals(lblKey) || "btn_personinfosave".equals(lblKey))
                && onbrdCommonAppService.isEnrolledWithTip(getView(), HRJSONUtils.getLongValOfCustomParam(dataIds.item1))) {
            return;
        }
        // Same flow as the contact panel, but with the base-info permission page and the
        // hcf_canbaseinfo form on close.
        switch (lblKey) {
            case "btn_personinfomodify":
                //权限控制
                if (!onbrdCommonAppService.checkPermissionAndShowTips(
                        "hom_personbasicinfo", "4715a0df000000ac", getView())) {
                    return;
                }

                if (require(dataIds,  "hom_onbrdinfo")) {
                    updatePageStatusToEdit(
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getPageNumber(),
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getTargetKey(),
                            dataIds,
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnModify(),
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnSave(),
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnClose(),
                            true);
                }
                break;
            case "btn_personinfoclose":
                if (checkCloseChange(
                        OnbrdPanelBtnParamsEnum.PERSON_INFO.getPageNumber(),
                        OnbrdPanelBtnParamsEnum.PERSON_INFO.getTargetKey(),
                        dataIds,
                        OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnModify(),
                        OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnClose(),
                        OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnSave(),
                        true,
                        "hcf_canbaseinfo")) {
                    releaseLock(dataIds);
                }
                break;
            case "btn_personinfosave":
                if (invokeChildOperation(OnbrdPanelBtnParamsEnum.PERSON_INFO.getPageNumber(), "save")) {
                    updatePageStatusToView(OnbrdPanelBtnParamsEnum.PERSON_INFO.getPageNumber(),
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getTargetKey(),
                            dataIds,
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnModify(),
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnSave(),
                            OnbrdPanelBtnParamsEnum.PERSON_INFO.getBtnClose(),
                            true);
                    // Only the base-info save re-embeds the header form, and it does so before the
                    // lock is released.
                    refreshHeadPage();
                    releaseLock(dataIds);

                }
                break;
            default:
                break;
        }
    }

    /**
     * 协作页面获取行级锁
     */
    private boolean require(Tuple<String, String> dataIds,  String dataEntityName) {
        // The bill id is parsed back to a Long from the tuple's string form.
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        // Cached mutex state for this view, this bill and this entity under the modify action is
        // cleared before the lock attempt.
        IHomDataMutexService.getInstance().cleanMutexLockCacheBeforeRequireLock(this.getView(), String.valueOf(onbrdBillId), dataEntityName, "modify");
        // Returns whether the lock was obtained, and callers enter edit only on true.
        return IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdBill(onbrdBillId, this.getView(), dataEntityName);
    }

    /**
     * 释放锁
     */
    private void releaseLock(Tuple<String, String> dataIds) {
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        // Always releases on hom_onbrdinfo, the same entity every require call here locks,
        // whichever panel was edited.
        IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdBill(onbrdBillId, "hom_onbrdinfo");
    }

    private Tuple<String, String> getOnbrdId() {
        // item1 becomes the bill id as a string, and item2 is the candidateid parameter as given.
        // require and releaseLock parse item1 back to a Long.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        String candidateId = this.getView().getFormShowParameter().getCustomParam("candidateid");
        return Tuple.create(onbrdId.toString(), candidateId);
    }

    /**
     * 显示个人信息 - 人员信息维护集
     */
    private void showPersonInfo(Tuple<String, String> dataIds) {
        //证件信息
        showEmbedPage("hom_cancreshow", HomPageToHcfPageEnum.CERTIFICATED_AP, dataIds, OperationStatus.VIEW, true);
        //银行卡信息
        showEmbedPage(HomPageToHcfPageEnum.BANKCARD_AP.getHomPageNumberView(), HomPageToHcfPageEnum.BANKCARD_AP, dataIds, OperationStatus.VIEW, true);
        //教育经历
        showEmbedPage(HomPageToHcfPageEnum.EDUCATION_AP.getHomPageNumberView(), HomPageToHcfPageEnum.EDUCATION_AP, dataIds, OperationStatus.VIEW, true);
        //紧急联系人
        showEmbedPage(HomPageToHcfPageEnum.EMERGENCY_CONTACT_AP.getHomPageNumberView(), HomPageToHcfPageEnum.EMERGENCY_CONTACT_AP, dataIds, OperationStatus.VIEW, true);

        //家庭信息
        showEmbedPage(HomPageToHcfPageEnum.FAMILY_AP.getHomPageNumberView(), HomPageToHcfPageEnum.FAMILY_AP, dataIds, OperationStatus.VIEW, true);
        //语言能力
        showEmbedPage(HomPageToHcfPageEnum.LANGUAGE_SKILL_AP.getHomPageNumberView(), HomPageToHcfPageEnum.LANGUAGE_SKILL_AP, dataIds, OperationStatus.VIEW, true);
        //工作经历
        showEmbedPage(HomPageToHcfPageEnum.PREVIOUS_WORK_EXP_AP.getHomPageNumberView(), HomPageToHcfPageEnum.PREVIOUS_WORK_EXP_AP, dataIds, OperationStatus.VIEW, true);

        //入职前信息
        showEmbedPage("hom_rsmpatinv_view", HomPageToHcfPageEnum.RSMPATINV, dataIds, OperationStatus.VIEW, true);

        // The eight pages above are embedded with no permission check, the certificate and
        // pre-onboarding pages under explicit form ids rather than their enum view numbers. The
        // check, base-info and contact panels below are gated.
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        // App id of this form, against which each permission item is checked.
        String appId = getView().getFormShowParameter().getAppId();

        // 背调调查表
        if (onbrdCommonAppService.checkPermission(HomPageToHcfPageEnum.CHECK_INFO_AP.getHomPageNumberView(), "47150e89000000ac", appId)) {
            // The first item decides whether the panel is shown at all. The two nested checks only
            // hide its modify and save buttons, and the click handlers check the same items again
            // on click.
            showEmbedBillPage(HomPageToHcfPageEnum.CHECK_INFO_AP.getHomPageNumberView(), HomPageToHcfPageEnum.CHECK_INFO_AP.getTargetKey(), dataIds, OperationStatus.VIEW, "");
            if (!onbrdCommonAppService.checkPermission(HomPageToHcfPageEnum.CHECK_INFO_AP.getHomPageNumberView(), "4715a0df000000ac", appId)) {
                getView().setVisible(Boolean.FALSE, OnbrdPanelBtnParamsEnum.CHECK.getBtnModify());
            }
            if (!onbrdCommonAppService.checkPermission(HomPageToHcfPageEnum.CHECK_INFO_AP.getHomPageNumberView(), "0=KX5+QVF5+R", appId)) {
                getView().setVisible(Boolean.FALSE, OnbrdPanelBtnParamsEnum.CHECK.getBtnSave());
            }
        }else {
            logger.info("No PermItem! pageNumber:{}, cardPanelKey:{}", HomPageToHcfPageEnum.CHECK_INFO_AP.getHomPageNumberView(),  HomPageToHcfPageEnum.CHECK_INFO_AP.getCardPanelKey());
            // Without the first item the whole card panel is hidden, and a log line records the
            // page and panel keys.
            getView().setVisible(Boolean.FALSE, HomPageToHcfPageEnum.CHECK_INFO_AP.getCardPanelKey());
        }

        // 基本信息
        visibleOfPermControl(dataIds, onbrdCommonAppService, HomPageToHcfPageEnum.PERSON_INFO_AP, OnbrdPanelBtnParamsEnum.PERSON_INFO);
        // 联系信息
        visibleOfPermControl(dataIds, onbrdCommonAppService, HomPageToHcfPageEnum.CONTACT_AP, OnbrdPanelBtnParamsEnum.CONTACT);
    }


    private void visibleOfPermControl(Tuple<String, String> dataIds, IOnbrdCommonAppService onbrdCommonAppService,
                                      HomPageToHcfPageEnum homPageToHcfPageEnum , OnbrdPanelBtnParamsEnum onbrdPanelBtnParamsEnum) {
        String appId = getView().getFormShowParameter().getAppId();
        // Same three-level gate as the check panel, but it embeds with showEmbedPage instead of
        // showEmbedBillPage. For example, a user holding the first item but not the save item sees
        // the panel and its modify button, without the save button.
        if (onbrdCommonAppService.checkPermission(homPageToHcfPageEnum.getHomPageNumberView(), "47150e89000000ac", appId)) {
            showEmbedPage(homPageToHcfPageEnum.getHomPageNumberView(), homPageToHcfPageEnum.getTargetKey(), dataIds, OperationStatus.VIEW);
            if (!onbrdCommonAppService.checkPermission(homPageToHcfPageEnum.getHomPageNumberView(), "4715a0df000000ac", appId)) {
                getView().setVisible(Boolean.FALSE, onbrdPanelBtnParamsEnum.getBtnModify());
            }
            if (!onbrdCommonAppService.checkPermission(homPageToHcfPageEnum.getHomPageNumberView(), "0=KX5+QVF5+R", appId)) {
                getView().setVisible(Boolean.FALSE, onbrdPanelBtnParamsEnum.getBtnSave());
            }
        } else {
            logger.info("No PermItem! pageNumber:{}, cardPanelKey:{}", homPageToHcfPageEnum.getHomPageNumberView(), homPageToHcfPageEnum.getCardPanelKey());
            getView().setVisible(Boolean.FALSE, homPageToHcfPageEnum.getCardPanelKey());
        }
    }

    /**
     * 显示 基本信息部分 单据头
     *
     * @param pageNumber 页面标识
     * @param targetKey  容器标识
     * @param onbrdId    当前办理单ID
     * @param billNo     当前办理单编号
     */
    private void showEntryBaseInfo(String pageNumber, String targetKey, Long onbrdId, String billNo) {
        // The form is embedded in the targetKey container in edit status, with the bill id passed
        // as id and billNo as billno. Both callers here pass an empty bill number.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParam("id", onbrdId);
        formShowParameter.setCustomParam("billno", billNo);
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 刷新单据头 基本信息
     */
    private void refreshHeadPage() {
        // Re-embeds the same header form into persononbrdhead, the same call afterBindData makes.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        showEntryBaseInfo("hom_onbrdpersoninfohead", "persononbrdhead", onbrdId, "");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Only the BTN_CLOSE callback is handled here, and any other id ends after the parent's
        // handling. The page closes only when the result is Yes, and any other result leaves it
        // open.
        if (HRStringUtils.equals(actionId, BTN_CLOSE)) {
            if (MessageBoxResult.Yes == (resultValue)) {
                this.getView().close();
            }
        }
    }

}
