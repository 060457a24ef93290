/*
 * Drives a page for handling one onboarding bill. On binding, it reads the bill's enroll and sync
 * status, shows or hides toolbar controls, and embeds a header form, the "hom_onbrdinfo" bill form
 * and an activity overview in containers. When no bill matches the "onbrdid" custom param, it
 * switches to a create mode that generates a bill number and opens the bill form as a new record.
 * Operations go through beforeDoOperation and afterDoOperation into lambda maps keyed by operation
 * or button key, and several of them first save the embedded bill child view. Results return
 * through closedCallBack and confirmCallBack, which mostly show "hom_persononbrdhandlebody" in the
 * current form with onbrdid, candidateid and notification texts as custom params. Between saving
 * and start-up confirmation, the page cache key "id" carries the last saved bill id.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.workflow.form.operate.flowchart.AbstractViewFlowchart;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hbp.IHrCertCommonAppService;
import kd.hr.hom.business.application.impl.onbrd.OnbrdBreakupAppServiceImpl;
import kd.hr.hom.business.application.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.application.impl.onbrd.OnbrdStartUpAppServiceImpl;
import kd.hr.hom.business.application.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.hr.hom.business.domain.service.integrate.IIntegrateService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdBlackListStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.enums.VerifyCertTypeEnum;
import kd.hr.hom.common.enums.ViewTypeEnum;
import kd.hr.hom.formplugin.web.base.HomOnbrdDataBaseEdit;
import kd.sdk.hr.hom.business.onbrd.IConfirmOnbrdService;

/**
 * Page plugin for the onboarding handling body; the embedded child forms hold the data, and this
 * class coordinates them, locks and dialogs.
 */
public class OnbrdBodyHandleInfoPlugin extends HomOnbrdDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(OnbrdBodyHandleInfoPlugin.class);
    /**
     * Control key of the start button, also reused as the callback id when the start-up
     * confirmation page closes or its message box is answered.
     */
    private static final String KEY_BTN_START = "barstart";

    private static final String KEY_BTN_CONFIRM = "barconfirm";
    private static final String KEY_BTN_SYNCPERSON = "btn_syncperson";

    private static final String KEY_BTN_BREAKUP = "barbreakup";

    private final static String BTN_CLOSE = "barclose";

    /**
     * The OPKEY_* values are operation keys; clickOnPageTop acts only on these and MODIFY.
     */
    private static final String OPKEY_START = "startupflow";

    private static final String OPKEY_CONFIRM = "doconfirm";

    private static final String OPKEY_BREAKUP = "breakup";

    /**
     * Button keys of the embedded bill area, matched by clickOnOnbrdInfo against the operation
     * key.
     */
    private static final String KEY_BTN_BILLEDIT = "btn_billedit";
    private static final String KEY_BTN_BILLSAVE = "btn_billsave";
    private static final String KEY_SELECTTPLPRINT = "selecttplprint";
    private static final String KEY_BTN_BILLCANCEL = "btn_billcancel";

    private static final String LABELKEY_NEW_BILLTIPS = "new_billtips";

	private static final String TABPAGE_KEY_ACTIVITY = "tabactivity";
	private static final String FLEXPANELAP = "flexpanelap";
	// 单据的保存
	private static final String BARSAVE = "barsave";

    // 单据的打印
    private static final String BARPRINT = "barprint";

    /**
     * Custom param names that reloadAllPage fills and beforeBindData reads back, so a message
     * survives the page being shown again.
     */
    private static final String TIP_NOTIFICATION = "tipNotification";
    private static final String ERROR_NOTIFICATION = "errorNotification";
    /**
     * Serves four roles: control key of the edit button, operation key routed in clickOnPageTop,
     * operation invoked on the header child, and operation key when releasing the data mutex in
     * startFlow.
     */
    private static final String MODIFY = "modify";
    private static final String BARINFOVIEW = "barinfoview";
    private static final String VIEWFLOWCHART = "viewflowchart";
    private static final String BARUNSUBMITAP = "barunsubmitap";
    private static final String VIEWREASON = "viewreason";
    private static final String VIEWREASONERR = "viewreasonerr";

    public static final String EMPLOYEENO_CONNECTION_SWITCH = "employrity_connection_switch";


    /**
     * Maps a client callback name to the panel key that clientCallBack makes visible, e.g.
     * "warncloseap" shows "warnflexpanelap"; "tipflexpanelap" starts hidden from beforeBindData.
     */
    private static final Map<String, String> CLOSE_MAP =
            ImmutableMap.<String, String>builder().put("tipcloseap", "tipflexpanelap").put("warncloseap", "warnflexpanelap").put("cwarncloseap", "cwarningflexpanelap")
                    .put("cerrorcloseap", "cerrorflexpanelap").put("errorcloseap", "errorflexpanelap").put("rulewarncloseap", "rulewarnap").build();

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The id comes from the "onbrdid" custom param; afterBindData rewrites it to "0" when no
        // bill matches, and later code treats 0 as a new bill.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // 根据onbrdId的不同，控制不同顶栏按钮显示
        IOnbrdBillDomainService.getInstance().generateViewForEnrollStatus(onbrdId, getView(), new String[]{"flexpanelap"});

		// Hides the child forms' own save and close buttons plus the save, unsubmit and tip
		// panels; afterBindData and showPageForCreateOnbrdBill show the ones a given status needs.
		this.getView().setVisible(Boolean.FALSE, new String[] {  "btn_personinfoclose", "btn_personinfosave",
				"btn_contactclose", "btn_contactsave", "btn_checkclose", "btn_checksave", BARSAVE, BARUNSUBMITAP,
				"tipflexpanelap" });
        // 获取入职办理返回的提示信息
        String tipNotification = this.getView().getFormShowParameter().getCustomParam(TIP_NOTIFICATION);
        // A tip is present when reloadAllPage passed a non-empty text, e.g. after a successful
        // save.
        if (HRStringUtils.isNotEmpty(tipNotification)) {
            this.getView().showTipNotification(tipNotification);
        }

        // 获取操作错误信息（发起流程等）
        String errorNotification = this.getView().getFormShowParameter().getCustomParam(ERROR_NOTIFICATION);
        // Error text comes from reloadAllPage, for instance the failure reason of a confirmation
        // or start-up.
        if (HRStringUtils.isNotEmpty(errorNotification)) {
            this.getView().showErrorNotification(errorNotification);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 根据入职办理单ID，显示对应的页面信息
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // Only enrollstatus and synchstatus are loaded, because they are all that visibility
        // decisions need here.
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        String selProp = "enrollstatus" + "," + "synchstatus";
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBill(selProp, new QFilter[] { qFilter });
        // No bill for the id: the param is reset to "0" so getOnbrdId and the save checks follow
        // the new-bill path, and the page enters create mode.
        if (HRObjectUtils.isEmpty(onbrdDyObj)) {
            LOGGER.info("Can not find OnbrdBill By the PkId " + onbrdId);
            this.getView().getFormShowParameter().setCustomParam("onbrdid", "0");
            // 无入职办理单，显示新建页面
            showPageForCreateOnbrdBill();
            // 当处于创建单据阶段，不显示入职活动overview
            this.getView().setVisible(Boolean.FALSE, new String[] { "activitypanel", VIEWFLOWCHART });
            return;
        }

        // 根据入职状态控制顶部按钮的显示
        String enrollStatus = onbrdDyObj.getString("enrollstatus");
        getPageCache().put("enrollstatus", enrollStatus);
        // WAIT_ONBRD hides start and shows unsubmit. HAS_ONBRD and BREAK_UP hide every edit and
        // flow button and the advanced toolbars. Any other status, WAIT_START included, hides
        // confirm, breakup and the activity tab.
        if (OnbrdStatusEnum.WAIT_ONBRD.toString().equals(enrollStatus)) {
			this.getView().setVisible(Boolean.FALSE, new String[] { KEY_BTN_START });
			this.getView().setVisible(Boolean.TRUE, new String[] { BARUNSUBMITAP });
        } else if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(enrollStatus)
            || OnbrdStatusEnum.BREAK_UP.toString().equals(enrollStatus)) {
			this.getView().setVisible(Boolean.FALSE,
					new String[] { MODIFY, KEY_BTN_START, KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, KEY_BTN_BILLEDIT });
			this.getView().setVisible(Boolean.FALSE, new String[] { "advcontoolbarap", "advcontoolbarap1",
					"advcontoolbarap1111121" });
        } else {
			this.getView().setVisible(Boolean.FALSE,
					new String[] { KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, TABPAGE_KEY_ACTIVITY });
        }

        // 待启动状态不显示流程图按钮
        if (OnbrdStatusEnum.WAIT_START.toString().equals(enrollStatus)) {
			this.getView().setVisible(Boolean.FALSE, new String[] { VIEWFLOWCHART });
        }

        // 已入职，处理[重新同步]按钮状态
        String synchStatus = onbrdDyObj.getString("synchstatus");
        // Retry sync shows only for an onboarded bill whose sync failed or is still waiting; every
        // other combination hides it.
        if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(enrollStatus) && (SynchStatusEnum.SYNCH_FAIL.getValue().equals(synchStatus) || SynchStatusEnum.SYNCH_WAIT.getValue().equals(synchStatus))) {
            this.getView().setVisible(Boolean.TRUE, new String[] {KEY_BTN_SYNCPERSON});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {KEY_BTN_SYNCPERSON});
        }

        // 显示候选人和入职活动基本信息
		showEntryBaseInfo("hom_onbrddetailhead", "persononbrdhead", onbrdId, "");

        // item1 is the bill id as a string and item2 the candidate id custom param, which may be
        // absent.
        Tuple<String, String> dataIds = getOnbrdId();
        // 显示入职办理单
        showOnbrdInfo(dataIds, enrollStatus);
        // 显示入职活动概览
		if (!OnbrdStatusEnum.WAIT_START.toString().equals(enrollStatus)) {
            showActivityInfo(dataIds);
        } else {
			this.getView().setVisible(Boolean.FALSE, new String[] { "activitypanel" });
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
		this.addClickListeners(new String[] { "lblcheckagain", VIEWREASON, VIEWREASONERR });
    }

    /**
     * Create mode: shows any passed message, checks the license once, shows the new-bill controls,
     * generates one bill number and embeds the header and bill forms for that number.
     */
    private void showPageForCreateOnbrdBill() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String message = formShowParameter.getCustomParam("message");
        if (HRStringUtils.isNotEmpty(message)) {
            this.getView().showTipNotification(message);
        }
        // 未校验过时进行许可校验
        if (HRStringUtils.isEmpty((String) formShowParameter.getCustomParam("hasCheck"))) {
            certCheck();
        }
        // 显示new item 页面
        this.getView().setVisible(Boolean.TRUE, new String[] {KEY_BTN_START, BARSAVE, LABELKEY_NEW_BILLTIPS});
        this.getView().setVisible(Boolean.FALSE,
			new String[] { KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, KEY_BTN_BILLEDIT, TABPAGE_KEY_ACTIVITY, KEY_BTN_BILLCANCEL,
                BARPRINT, KEY_BTN_SYNCPERSON, "activitypanel", VIEWFLOWCHART, MODIFY });
        // 获取单据编号并进行保存
        DynamicObject dataInfo =
            new DynamicObject(MetadataServiceHelper.getDataEntityType("hom_onbrdbillbase"));
        // 入职or再入职
        dataInfo.set("viewtype", getView().getFormShowParameter().getCustomParam("viewtype"));
        // Asks the code rules for exactly one number; null or an empty array ends in an error
        // notification with no embedded forms.
        String[] billNos = new OnbrdInfoInitService().getNumberByCodeRules(dataInfo, "", 1);
        if (billNos != null && billNos.length > 0) {
            String billNo = billNos[0];
            // The number is cached under "billno" for the created bill.
            getPageCache().put("billno", billNo);
            // 显示候选人和入职活动基本信息
			showEntryBaseInfo("hom_onbrddetailhead", "persononbrdhead", 0L, billNo);
            // Ids "0","0" together with ADDNEW open the bill form as a new record rather than
            // loading one.
            Tuple<String, String> dataIds = Tuple.create("0", "0");
			showEmbedBillPage("hom_onbrdinfo", "onbrdpanel", dataIds, OperationStatus.ADDNEW, billNo);
        } else {
            LOGGER.info("Cannot generate billNo!");
            this.getView().showErrorNotification(ResManager.loadKDString("单据编号生成失败，请检查编码规则。", "OnbrdBodyHandleInfoPlugin_3", "hr-hom-formplugin", new Object[0]));
        }
    }

    // 操作后的动作
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();

        // 顶部按钮栏事件执行
        clickOnPageTopExtend(opKey);
    }

    // 操作前的动作
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();
        // checkDataChange returns false when the child has unsaved changes, so a confirm dialog
        // appears then and the page closes directly otherwise. The child "close" operation is
        // invoked in both cases before returning.
        if (HRStringUtils.equals("donothing_close", opKey)) {
            // 外层的关闭按钮操作
            if (!checkDataChange()) {
                this.getView().showConfirm(ResManager.loadKDString("确认退出？", "OnbrdBodyInfoPlugin_2",
                    "hr-hom-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(BTN_CLOSE, this));
            } else {
                this.getView().close();
            }

            invokeChildOperationResult("hom_onbrdinfo", "close");
            return;
        }

        // 查看入职信息提取方法
        if (HRStringUtils.equals("donothing_view", opKey)) {
            openOnbrdInfo();
        }

        // 顶部按钮栏事件执行
        Tuple<String, String> dataIds = getOnbrdId();
        clickOnPageTop(opKey, dataIds);

        // 入职办理单内按钮执行事件
        clickOnOnbrdInfo(opKey, dataIds);
    }

    /**
     * 顶部按钮栏事件执行相关类
     *
     * @param opKey key值
     */
    private void clickOnPageTopExtend(String opKey) {
		// These operations work on the embedded bill view, so a missing child shows a loading tip
		// and stops.
		if ("donothing_viewflowchart".equals(opKey) || "unsubmit".equals(opKey)
				|| "refreshactivity".equals(opKey)) {
            IFormView childView = this.getEmbedPageView("hom_onbrdinfo");
            if (childView == null) {
                this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin", new Object[0]));
                return;
            }

            switch (opKey) {
                case "donothing_viewflowchart":
                    AbstractViewFlowchart vfc = new AbstractViewFlowchart();
                    // The flowchart is shown for the child view, and sendFormAction pushes the
                    // child's pending client actions out through this view.
                    vfc.showFlowchart(childView);
                    this.getView().sendFormAction(childView);
                    break;
                case "unsubmit":
                    // 运行撤销
                    OperationResult operationResult = childView.invokeOperation("unsubmit");
                    this.getView().sendFormAction(childView);
                    if (operationResult != null && !operationResult.isSuccess()) {
                        LOGGER.info("operationResult.isSuccess():{}", operationResult.isSuccess());
                    } else {
                        // 成功撤销并刷新页面
						reloadAllPage("hom_onbrdinfo", "", "");
                    }
                    break;
                case "refreshactivity":
					// 刷新页面重新展示活动信息
                    Tuple<String, String> dataIds = getOnbrdId();
                    showActivityInfo(dataIds);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 入口配置单配置打开查看入职信息提取页面
     */
    private void openOnbrdInfo() {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
		// Permission is checked against the candidate info entity; when denied, the service is
		// given this view to show its tips, and nothing opens.
		if (!onbrdCommonAppService.checkPermissionAndShowTips("hom_onbrdpersoninfo", "47150e89000000ac",
				this.getView())) {
            return;
        }

        // 根据入职办理单ID，显示对应的页面信息
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // Loads id, name and candidate so the info page can open for the candidate of this bill.
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBillById("id,name,candidate", onbrdId);
        // 打开查看信息提取页面
        IOnbrdCommonAppService.getInstance().openOnbrdCandidateInfoPage(this.getView(), onbrdDyObj);

    }

    // 导航页面数据是否修改完成
    private boolean checkDataChange() {
        // Returns true when the bill child is missing, unchanged or its model throws; false only
        // when the child has unsaved changes.
        IFormView childView = this.getEmbedPageView("hom_onbrdinfo");
        return this.childViewChange(childView);
    }

    // 单个卡片数据view是否改变
    private boolean childViewChange(IFormView childView) {
        // childView.getModel() 会抛异常，异常时返回true
        try {
            if(childView != null && childView.getModel() != null && childView.getModel().getDataChanged()) {
                return false;
            }
        } catch (KDException exp) {
            LOGGER.warn(exp);
        }

        return true;
    }

	/**
	 * Clears the child's dirty flag so checkDataChange then reports no changes and closing
	 * proceeds without a prompt.
	 */
	private void setViewNotChange(IFormView iFormView) {
		// childView.getModel() 会抛异常
		try {
			if (iFormView != null && iFormView.getModel() != null) {
				iFormView.getModel().setDataChanged(false);
			}
		} catch (KDException exp) {
			LOGGER.warn(exp);
		}
	}

    // 入职办理单
    private void clickOnOnbrdInfo(String lblKey, Tuple<String, String> dataIds) {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        // item1 is "0" for a new bill, so onbrdBillId is 0 on the create path.
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        // 要执行的动作定义在map中
        Map<String, Runnable> clickOnOnbrdInfoMap = Maps.newHashMapWithExpectedSize(6);
        // 保存单据
        clickOnOnbrdInfoMap.put(KEY_BTN_BILLSAVE, () -> keyBtnBillSave(onbrdCommonAppService, onbrdBillId));
        // 打印入职办理单
        clickOnOnbrdInfoMap.put(KEY_SELECTTPLPRINT, this::keySelectTplPrint);
        // 取消单据编辑
		clickOnOnbrdInfoMap.put(KEY_BTN_BILLCANCEL, () -> this.updatePageStatusToEdit(
				"hom_onbrdinfo", "onbrdpanel", dataIds, KEY_BTN_BILLEDIT, KEY_BTN_BILLSAVE, KEY_BTN_BILLCANCEL,
				false));
        // 重新同步
        clickOnOnbrdInfoMap.put(KEY_BTN_SYNCPERSON,  () -> syncPerson(onbrdCommonAppService, onbrdBillId));
        clickOnOnbrdInfoMap.getOrDefault(lblKey, () -> {
        }).run();
    }

    /**
     * Prints from the embedded bill view after refreshing it; each child operation is followed by
     * sendFormAction so the client receives its result.
     */
    private void keySelectTplPrint() {
        IFormView iFormView = this.getView();
        IFormView childView = this.getEmbedPageView("hom_onbrdinfo");
        if (childView == null) {
            this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin", new Object[0]));
            return;
        }

        // An empty data entity means the bill no longer exists, so a tip is shown instead of
        // printing.
        if (HRObjectUtils.isEmpty(childView.getModel().getDataEntity())) {
            String warnMsg = ResManager.loadKDString("您要读取的入职办理单数据在系统中不存在，可能已经被删除。", "HomOnbrdDataBaseEdit_6",
                    "hr-hom-formplugin", new Object[0]);
            iFormView.showTipNotification(warnMsg);
            return;
        }
        childView.invokeOperation("refresh");
        iFormView.sendFormAction(childView);
        childView.invokeOperation(KEY_SELECTTPLPRINT);
        iFormView.sendFormAction(childView);
    }

    private void keyBtnBillSave(IOnbrdCommonAppService onbrdCommonAppService, Long onbrdBillId) {
		// Existing bills are checked against the bill entity's permission; a new bill (null or 0)
		// is checked against the waiting-to-start entity.
		if (onbrdBillId != null && onbrdBillId != 0) {
			if (!onbrdCommonAppService.checkPermissionAndShowTips("hom_onbrdinfo", "4715a0df000000ac",
					this.getView())) {
				return;
			}
		} else {
			if (!onbrdCommonAppService.checkPermissionAndShowTips("hom_personwaitstart",
					"47156aff000000ac", this.getView())) {
				return;
			}
		}

		// 编辑时保存，如果是待入职状态，单据是否有效添加校验
        if (!checkEnableBeforeSave(onbrdBillId)) {
            return;
        }
        // 调用入职办理单保存
		Tuple<Boolean, String> invokeResult = this.invokeChildOperationResult("hom_onbrdinfo", "save");
        if (invokeResult.item1) {
            String msg = ResManager.loadKDString("保存成功!", "ACCEPTMANAGE_8", "hr-hom-formplugin", new Object[0]);
			this.getView().showSuccessNotification(msg);
			reloadAllPage("hom_onbrdinfo", invokeResult.item2, "");
        }
    }

    /**
     * Re-triggers person sync unless it already succeeded or is running; other statuses, including
     * failed and waiting, start an asynchronous sync for this one bill.
     */
    private void syncPerson(IOnbrdCommonAppService onbrdCommonAppService, Long onbrdBillId) {
        DynamicObject dy = onbrdCommonAppService.getOnBrdDyo(onbrdBillId, "synchstatus");
        // A missing bill shows an error and triggers nothing.
        if (dy == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("操作数据不存在。", "HomOnbrdDataBaseEdit_5",
                "hr-hom-formplugin", new Object[0]));
            return;
        }
        // 同步结果
        String syncStatus = dy.getString("synchstatus");
        if (SynchStatusEnum.SYNCH_SUCCESS.getValue().equals(syncStatus)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("数据已同步成功，请勿重复操作。", "SyncPersonPlugin_6", "hr-hom-formplugin", new Object[0]));
        } else if (SynchStatusEnum.SYNCH_DOING.getValue().equals(syncStatus)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("数据同步中，请稍后重试。", "SyncPersonPlugin_7", "hr-hom-formplugin", new Object[0]));
        } else {
			// The notification only reports that sync was triggered; the outcome is seen later in
			// synchstatus.
			IIntegrateService.getInstance().syncHpfs(new Long[] { onbrdBillId });
            this.getView().showSuccessNotification(ResManager.loadKDString("已触发同步，请稍后查看同步结果",
                "SyncPersonPlugin_2",
                "hr-hom-formplugin", new Object[0]));
        }
    }


    /**
     * Runs the license validation with 1 and returns true only for the FORBIDDEN type, after
     * opening a blocking dialog.
     */
    private boolean certCheck() {
        Map<String, String> result = IHrCertCommonAppService.getInstance().validate(1);
        String infoType = result.get("infoType");
        String message = result.get("message");
        String showMessage = result.get("showMessage");
        if (HRObjectUtils.equals(infoType, VerifyCertTypeEnum.FORBIDDEN.getValue())) {
            this.getView().showConfirm(message, MessageBoxOptions.OK, new ConfirmCallBackListener("showMessage"));
            return true;
        } else {
            // Non-forbidden results show a tip only when showMessage is the string "true".
            if (HRStringUtils.equals(showMessage, Boolean.TRUE.toString())) {
                this.getView().showTipNotification(message);
            }
            return false;
        }
    }

    // 获取入职办理单ID
    private Tuple<String, String> getOnbrdId() {
        // 获取候选人信息
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        String candidateId = this.getView().getFormShowParameter().getCustomParam("candidateid");
        return Tuple.create(onbrdId.toString(), candidateId);
    }

    /**
     * 显示入职办理单
     *
     * @param dataIds  单据id Tuple
     * @param enrollStatus 入职状态
     */
    private void showOnbrdInfo(Tuple<String, String> dataIds, String enrollStatus) {
        // 入职单（非新增场景），缺省打开为查看
		showEmbedBillPage("hom_onbrdinfo", "onbrdpanel", dataIds, OperationStatus.VIEW, "");
    }

    /*
     * 显示左侧活动概览信息
     * @param dataIds 单据ID Tuple
     */
    private void showActivityInfo(Tuple<String, String> dataIds) {
        // 显示入职活动概览信息
        Long onbrdId = Long.valueOf(dataIds.item1);
        DynamicObject activityOverviewDy = IActivityDomainService.getInstance().findActivityInfo("id,activityscheme", new QFilter("onbrd", "=", onbrdId));
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        baseShowParameter.getOpenStyle().setTargetKey("activitypanel");
        baseShowParameter.setCustomParam("onbrdid", onbrdId);
        baseShowParameter.setFormId("hom_activityoverview");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        if (!HRObjectUtils.isEmpty(activityOverviewDy)) {
            baseShowParameter.setPkId(activityOverviewDy.getLong("id"));
        }
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 加载单据头信息
     *
     * @param pageNumber 加载页面号
     * @param targetKey 加载容器key
     * @param onbrdId 入职办理单id
     * @param billNo 单据编号
     */
	private void showEntryBaseInfo(String pageNumber, String targetKey, Long onbrdId, String billNo) {
        // Opens the header form inside targetKey in EDIT status, passing the bill id, bill number
        // and viewtype from this page's params.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        // id即是入职办理单id
        formShowParameter.setCustomParam("id", onbrdId);
        formShowParameter.setCustomParam("billno", billNo);
        //入职 or 再入职
        formShowParameter.setCustomParam("viewtype", getView().getFormShowParameter().getCustomParam("viewtype"));
        formShowParameter.setFormId(pageNumber);
        // 设置单据状态
        formShowParameter.setStatus(OperationStatus.EDIT);
        // 将页面Id记到cache中
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // The header's page id is cached under its form number, the same key getEmbedPageView is
        // later called with for that form.
        pageCache.put(pageNumber, formShowParameter.getPageId());
        // 打开单据头表单
        this.getView().showForm(formShowParameter);
    }


    /**
     * 重新加载页面，重新绘制页面
     *
     * @param pageNumber 页面编号
     */
    private void reloadAllPage(String pageNumber) {
        reloadAllPage(pageNumber, "", "");
    }

    /**
     * 加载整个页面，刷新后重新show页面
     *
     * @param pageNumber        页面编号
     * @param tipNotification   提示信息
     * @param errorNotification 错误提示信息
     */
    private void reloadAllPage(String pageNumber, String tipNotification, String errorNotification) {

        // Without the bill child there is nothing to rebuild from, so the view shows a tip and
        // closes.
        IFormView childView = this.getEmbedPageView(pageNumber);
        if (childView == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin", new Object[0]));
            this.getView().close();
            return;
        }

        IDataModel dataModel = childView.getModel();
        // Only a BillModel child triggers the reload; any other model leaves the page as it is.
        if (dataModel instanceof BillModel) {
            BillModel billModel = (BillModel)dataModel;
            Object onbrdId = billModel.getPKValue();
            // A new bill has no primary key yet, so the id saved by getOnbrdIdAfterSaveBill under
            // "id" in the page cache is used instead.
            if(onbrdId == null || Long.parseLong(onbrdId.toString()) == 0L){
                // 单据主键为空时取缓存中的单据id
                IPageCache pageCache = this.getView().getService(IPageCache.class);
                onbrdId = pageCache.get("id");
            }
            String name =  billModel.getDataEntity().getString("name");
            DynamicObject candidate =  billModel.getDataEntity().getDynamicObject("candidate");
            // A bill without a candidate passes "0" as the candidate id.
            String candidateId = HRObjectUtils.isEmpty(candidate) ? "0" : candidate.getString("id");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hom_persononbrdhandlebody");
            // 传递appId，用于后续打开信息提取页面进行权限校验
            showParameter.setCustomParam("checkRightAppId", getView().getFormShowParameter().getAppId());
            String viewType = billModel.getDataEntity().getString("viewtype");
            //再入职和入职区分标题
            if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
                showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("再入职办理单-%s",
                        "OnbrdBodyInfoPlugin_1", "hr-hom-formplugin", new Object[0]), name));
            } else {
                showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("入职办理单-%s",
                        "OnbrdBodyInfoPlugin_0", "hr-hom-formplugin", new Object[0]), name));
            }
            //显示在当前页面的主体区域
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("onbrdid", String.valueOf(onbrdId));
            showParameter.setCustomParam("candidateid", candidateId);
            showParameter.setCustomParam(TIP_NOTIFICATION, tipNotification);
            showParameter.setCustomParam(ERROR_NOTIFICATION, errorNotification);
            this.getView().showForm(showParameter);
            // The dirty flag is cleared afterwards, so checkDataChange treats the child as
            // unchanged.
            this.setNoChange();
        }
    }

    /*
     * 流程相关按钮栏事件：编辑/入职流程启动/终止/确认入职
     *
     * @param opKey key值
     * @param dataIds 单据ID Tuple
     */
    private void clickOnPageTop(String opKey, Tuple<String, String> dataIds) {
        // item1 must parse as a long; a new bill gives 0, and the lookup then finds no bill,
        // leaving onbrdBill null.
        long id = Long.parseLong(dataIds.item1);
        // The name is loaded only for the lock message in startFlow.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance()
			.findOnbrdBill("name", new QFilter[] { new QFilter("id", "=", id) });
        // Keys other than start, confirm, breakup and modify return before any handler is built.
        if (!HRStringUtils.equals(opKey, OPKEY_START)
            && !HRStringUtils.equals(opKey, OPKEY_CONFIRM)
            && !HRStringUtils.equals(opKey, OPKEY_BREAKUP)
            && !HRStringUtils.equals(opKey, MODIFY)) {
            return;
        }

        // Each entry wraps one flow action; the shared id and bill are captured once for all of
        // them.
        Map<String, Runnable> clickOnPageTopMap = Maps.newHashMapWithExpectedSize(4);
        // 编辑 即激活
        clickOnPageTopMap.put(MODIFY, () -> modify(dataIds, id, onbrdBill));
        // 终止 即取消入职
        clickOnPageTopMap.put(OPKEY_BREAKUP, () -> breakup(dataIds));
        // 入职流程启动，用于待入职
        clickOnPageTopMap.put(OPKEY_START, () -> startFlow(dataIds, id, onbrdBill));

        // 点击确认入职
        clickOnPageTopMap.put(OPKEY_CONFIRM, () -> confirm(dataIds));
        clickOnPageTopMap.getOrDefault(opKey, () -> {
        }).run();
    }

    /**
     * Calls the beforeConfirmOnbrds extension with the bill id, then saves. It opens the
     * confirmation page only if the save yields an id and the license count check for one
     * confirmation passes.
     */
    private void confirm(Tuple<String, String> dataIds) {
        // 确认入职前扩展
        HRPluginProxy<IConfirmOnbrdService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                IConfirmOnbrdService.class, "kd.sdk.hr.hom.business.onbrd.IConfirmOnbrdService", null);
        hrPluginProxy.callReplace(hrPlugin -> {
            hrPlugin.beforeConfirmOnbrds(new Object[]{HRJSONUtils.getLongValOfCustomParam(dataIds.item1)});
            return null;
        });

        Long onbrdId = getOnbrdIdAfterSaveBill(dataIds);
        // 0 is the failure value of getOnbrdIdAfterSaveBill; the save failure has already been
        // shown there.
        if (onbrdId == 0L) {
            LOGGER.info("Fail to get the id of onbrdBill");
            return;
        }
        OnbrdConfirmValidatorService validatorService = new OnbrdConfirmValidatorService();
        if (validatorService.checkCertCountForOnbrdConfirm(this.getView(), 1, OPKEY_CONFIRM)) {
            showOnBrdConfirmPage(onbrdId, null);
        }
    }

    /**
     * Checks the edit lock without passing a view. On success it releases the modify mutex for
     * this bill, saves and opens the start-up confirmation.
     */
    private void startFlow(Tuple<String, String> dataIds, long id, DynamicObject onbrdBill) {
		// 发起前保存单据，并启动入职流程
        boolean isGetLock = IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdBill(id, null, "hom_onbrdinfo");
        if (!isGetLock) {
            // The lock is held elsewhere and the bill exists: a tip with the bill's name is shown
            // and start-up stops. With no bill, as for a new one, execution goes on to the save.
            if (onbrdBill != null) {
                this.getView()
                    .showTipNotification(
						String.format(ResManager.loadKDString("%s的信息正在被编辑，不能启动入职流程，请稍后重试。", "OnbrdBodyInfoPlugin_3", "hr-hom-formplugin",
                            new Object[0]), onbrdBill.getString("name")));
                return;
            }
        } else {
            // The mutex is released before saving, so start-up does not leave the bill locked.
            IHomDataMutexService.getInstance().release(dataIds.item1, "hom_onbrdinfo", MODIFY);
        }
        Long onbrdId = getOnbrdIdAfterSaveBill(dataIds);
        if (onbrdId == 0L) {
            LOGGER.info("Fail to get the id of onbrdBill");
            return;
        }
        // 保存后发起流程
        showStartupConfirmPage(onbrdId);
    }

    /**
     * Opens the breakup page for this bill; its "hom_onbrdbreakup" close callback reloads the
     * page.
     */
    private void breakup(Tuple<String, String> dataIds) {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        showOnbrdBreakupPage(onbrdId);
    }

    /**
     * After taking the edit lock, switches the bill and header children to edit mode and swaps the
     * modify button for save. Without the lock nothing changes here, and the lock service was
     * given this view.
     */
    private void modify(Tuple<String, String> dataIds, long id, DynamicObject onbrdBill) {
        boolean isGetLock = IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdBill(id, this.getView(), "hom_onbrdinfo");
        if (isGetLock) {
			showEmbedBillPage("hom_onbrdinfo", "onbrdpanel", dataIds, OperationStatus.EDIT, "");
			IFormView childView = this.getEmbedPageView("hom_onbrddetailhead");
            if (childView != null) {
                childView.invokeOperation(MODIFY);
				this.getView().sendFormAction(childView);
            }

			this.getView().setVisible(Boolean.FALSE, new String[] { MODIFY });
			this.getView().setVisible(Boolean.TRUE, new String[] { BARSAVE });
        }
    }

	// 保存单据并返回单据id，失败时返回0
    private Long getOnbrdIdAfterSaveBill(Tuple<String, String> dataIds) {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        if (checkEnableBeforeSave(onbrdId)) {
            OperationResult result = this.getInvokeChildOperationResult("hom_onbrdinfo", "save");
            // Any error or validation info counts as failure even when isSuccess is true, and the
            // result is shown to the user.
            if (result == null || result.getAllErrorOrValidateInfo().size() > 0 || !result.isSuccess()) {
                showOperationResult(this.getView(), result);
                return 0L;
            }
            // A new bill has no id in the params, so the first success pk of the save result is
            // used.
            if (HRStringUtils.isEmpty(dataIds.item1) || Long.parseLong(dataIds.item1) == 0) {
                // 新建单据取保存结果中的主键
                onbrdId =  Long.parseLong(result.getSuccessPkIds().get(0).toString());
            } else {
                onbrdId = Long.parseLong(dataIds.item1);
            }
        } else {
            return 0L;
        }
        // The cached id lets reloadAllPage and the start confirmation find a bill that was just
        // created.
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put("id", onbrdId.toString());
        return onbrdId;
    }

    private void showStartupConfirmPage(Long onbrdId) {

        // The start-up page takes a set; here it holds only this bill.
        Set<Long> onbrdIdSet = Sets.newHashSetWithExpectedSize(1);
        onbrdIdSet.add(onbrdId);
        // The action id "barstart" equals KEY_BTN_START, so closedCallBack handles the ids
        // returned when the page closes.
        CloseCallBack closeCallBack = new CloseCallBack(this, "barstart");
        new OnbrdStartUpAppServiceImpl().showStartupConfirmPage(onbrdIdSet, this.getView(), closeCallBack);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        // Names not in CLOSE_MAP are ignored.
        String value = CLOSE_MAP.get(name);

        if (value != null) {
			this.getView().setVisible(Boolean.TRUE, new String[] { CLOSE_MAP.get(name) });
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object childViewDataObject = closedCallBackEvent.getReturnData();
        // Start-up returns a list of successfully started ids; a non-empty list is passed to the
        // start-up service, and the page is reloaded below.
        if (HRStringUtils.equals(actionId, KEY_BTN_START) && childViewDataObject instanceof List) {
            List<Long> successIds = (List<Long>)closedCallBackEvent.getReturnData();
            if (!CollectionUtils.isEmpty(successIds)) {
                new OnbrdStartUpAppServiceImpl().closedCallBack(this.getView(), successIds);
            }
        }
        String errorNotification = "";
        // A single confirmation returns a map: on success it shows a notice, refreshes and returns
        // without reloading; on failure, failReason becomes the error shown after the reload.
        if (HRStringUtils.equals(actionId, "hom_onbrdconfirmsingle")
            && childViewDataObject instanceof Map) {

            Map<String, Object> resultMap = (Map<String, Object>)childViewDataObject;

            Boolean isSuccess = (Boolean)resultMap.get("isSuccess");
            if (isSuccess) {
                this.getView().showSuccessNotification(ResManager.loadKDString("确认入职成功","OnbrdBodyHandleInfoPlugin_0", "hr-hom-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
                return;
            }
            errorNotification = resultMap.get("failReason").toString();
        }

        // 刷新整个页面
        if (HRStringUtils.equals(actionId, "hom_onbrdbreakup")
            || HRStringUtils.equals(actionId, "hom_onbrdconfirmsingle")
            || HRStringUtils.equals(actionId, KEY_BTN_START)) {
			this.reloadAllPage("hom_onbrdinfo", "", errorNotification);
        }

        // Blacklist check result: "btnok" stores the ignore reason in the child cache under the
        // blacklist id and marks PASS. "btnno" or "btncancel" clears the reason and marks NO_PASS,
        // and any other key leaves the data alone.
        if ("hom_blacklistvalidconfirm".equals(actionId)) {
            IFormView childView = this.getEmbedPageView("hom_onbrdinfo");
            if (HRObjectUtils.isEmpty(childView) || HRObjectUtils.isEmpty(childViewDataObject)) {
                return;
            }
            // 清除黑名单校验页面已打开的标记
            childView.getPageCache().remove("hasOpenValidBlackForm");
            @SuppressWarnings("unchecked") Map<String, String> returnDataMap = (Map<String, String>)childViewDataObject;
            String btnKey = returnDataMap.get("btnKey");
            String blackListId = returnDataMap.get("blackListId");
            String ignoreReason = returnDataMap.get("ignorereason");
            if ("btnok".equals(btnKey)) {
                childView.getPageCache().put(blackListId, ignoreReason);
                childView.getModel().getDataEntity().set("ignorereason", ignoreReason);
                childView.getModel().getDataEntity().set("passblackliststatus", OnbrdBlackListStatusEnum.PASS.getValue());
                this.getView().sendFormAction(childView);
            } else if ("btnno".equals(btnKey) || "btncancel".equals(btnKey)){
                childView.getModel().getDataEntity().set("ignorereason", null);
                childView.getModel().getDataEntity().set("passblackliststatus", OnbrdBlackListStatusEnum.NO_PASS.getValue());
                this.getView().sendFormAction(childView);
            }
        }
    }

    /**
     * Loads the bill data the confirmation page needs and opens it for the first, here only, bill;
     * its close callback id is "hom_onbrdconfirmsingle".
     */
    private void showOnBrdConfirmPage(Long onbrdId, String operateKey) {

        DynamicObject[] onbrdBillInfos =
            new OnbrdConfirmAppServiceImpl().getOnbrdBillsForShowPage(new Long[]{onbrdId});
        CloseCallBack closeCallBack =
            new CloseCallBack(this, "hom_onbrdconfirmsingle");
        new OnbrdConfirmAppServiceImpl().showOnBrdConfirmPageWithOneData(this.getView(),
            onbrdBillInfos[0], closeCallBack, operateKey);
    }

    private void showOnbrdBreakupPage(Long onbrdId) {

        // The callback id "hom_onbrdbreakup" makes closedCallBack reload the page afterwards.
        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdbreakup");
        new OnbrdBreakupAppServiceImpl().showOnbrdBreakupPage(this.getView(),
            new Long[] {onbrdId}, closeCallBack);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Confirmed exit: the dirty flag is cleared first, so the beforeClosed fired by close()
        // sees no changes, releases the lock and does not ask again.
        if (HRStringUtils.equals(actionId, BTN_CLOSE) && MessageBoxResult.Yes == resultValue) {
            // 关闭当前页面
            setNoChange();
            this.getView().close();
        } else if (HRStringUtils.equals(actionId, KEY_BTN_START)) {
            String errorNotification = "";
			// Start confirmation: a new bill gives 0 here, so on Yes the id is read from the "id"
			// page cache written by the save.
			Long onbrdId = Long.parseLong(getOnbrdId().item1);
            if (MessageBoxResult.Yes == resultValue) {
                OperationResult operationResult;
                if (onbrdId != null && onbrdId != 0) {
                    operationResult = new OnbrdStartUpAppServiceImpl().closedCallBack(this.getView(),
                            ImmutableList.of(onbrdId));
                } else {
                    // 单据id取不到时取缓存，取不到返回
                    IPageCache pageCache = this.getView().getService(IPageCache.class);
                    onbrdId = Long.parseLong(pageCache.get("id"));
                    LOGGER.info("onbrdId:{}", onbrdId);
                    // A cached id of 0 means no saved bill exists, and start-up stops without
                    // reloading.
                    if (onbrdId == 0L) {
                        return;
                    }
                    operationResult = new OnbrdStartUpAppServiceImpl().closedCallBack(this.getView(),
                            ImmutableList.of(onbrdId));
                }
                // When start-up fails and error info exists, only the first message is shown after
                // the reload.
                if (operationResult != null && !operationResult.isSuccess()) {
                    LOGGER.info("operationResult.isSuccess():{}", operationResult.isSuccess());
                    if (!operationResult.isSuccess() && !CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo())) {
                        errorNotification = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                    }
                }
                // 发起入职流程后刷新页面
				reloadAllPage("hom_onbrdinfo", "", errorNotification);
            } else {
                // Declining start-up reloads only for a new bill, so the page picks up the bill
                // that was just saved; existing bills stay as shown.
                if (onbrdId == null || onbrdId == 0) {
                    // 新建单据未发起时重新加载页面
					reloadAllPage("hom_onbrdinfo");
                }
            }
        } else if (HRStringUtils.equals(actionId, "showMessage")) {
            this.getView().close();
        }
    }

    /**
     * Clears the bill child's dirty flag, or shows a loading tip when the child is not there.
     */
    private void setNoChange() {
        IFormView childView = this.getEmbedPageView("hom_onbrdinfo");
        if (childView == null) {
            this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin", new Object[0]));
        } else {
            setViewNotChange(childView);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        // 字段修改了，提示用户
        if (!checkDataChange()) {
            // 用户取消关闭，什么也不做; 用户确认，关闭自己
            this.getView().showConfirm(ResManager.loadKDString("确认退出？", "OnbrdBodyInfoPlugin_2", "hr-hom-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(BTN_CLOSE, this));
            beforeClosedEvent.setCancel(true);
        } else {
            // With no pending changes, the bill's edit lock is released and the child is closed
            // before the page closes.
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdBill(onbrdBillId, "hom_onbrdinfo");
            invokeChildOperationResult("hom_onbrdinfo", "close");
        }
    }

    /**
     * Returns true for a new bill (null or 0), a bill not found, or one in WAIT_START or
     * WAIT_ONBRD. Any other status shows an error and returns false.
     */
    private boolean checkEnableBeforeSave(Long onbrdBillId) {
        if (onbrdBillId == null || onbrdBillId == 0) {
            return true;
        }
        // 编辑时保存，如果是待入职状态，单据是否有效添加校验
        String properties = "name" + "," + "enrollstatus";
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        DynamicObject onbrdBillDy = IOnbrdBillDomainService.getInstance().findOnbrdBill(properties, new QFilter[] { qFilter });
        if (HRObjectUtils.isEmpty(onbrdBillDy)) {
            return true;
        }
        String enrollStatus =  onbrdBillDy.getString("enrollstatus");
		// Only the two statuses before onboarding allow editing; e.g. HAS_ONBRD or BREAK_UP stop
		// the save.
		if (HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_START.getValue())
				|| HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_ONBRD.getValue())) {
			return true;
		} else {
            this.getView().showErrorNotification(ResManager.loadKDString("入职流程已结束，不可编辑入职信息。", "OnbrdBodyHandleInfoPlugin_1",
                "hr-hom-formplugin", new Object[0]));
            return false;
        }
    }
}
