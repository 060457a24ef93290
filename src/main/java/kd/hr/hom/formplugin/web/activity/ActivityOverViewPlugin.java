/*
 * Builds the onboarding activity overview for one candidate, whose id every step reads from the
 * form's custom parameter "onbrdid". Before data binding, it fills each entry row with handler
 * names, start and finish times, and elapsed or remaining time, using shared-service SLA data
 * where a row has a service task id. It also counts completed and near-deadline activities,
 * colours the status cells, and shows either the refresh or the retry button. When an operation
 * runs, view_details checks that the selected row may be opened and then routes to a detail form
 * by activity type. Retry resends the onboarding to the workflow, resets the bill status and asks
 * the parent view to reload its activities.
 */
package kd.hr.hom.formplugin.web.activity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdStartUpProcessService;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.hr.hom.common.enums.AuditStatusEnum;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.hr.hom.common.enums.CollectManageStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.hr.hom.common.enums.WorkflowSchemeStatusEnum;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.formplugin.common.CheckHelper;
import kd.hr.hom.formplugin.common.InviteHelper;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * 活动概览页面
 */
public class ActivityOverViewPlugin extends HRDataBaseEdit {

    /**
     * Operation key of the per-row detail action; it is also the item hidden in the operation
     * column for rows that have no activity instance.
     */
    private static final String VIEW_DETAILS = "view_details";
    /**
     * Key of the entry grid's operation column that holds the view_details item.
     */
    private static final String OPERATIONCOLUMNAP = "operationcolumnap";
    /**
     * Detail form opened by showAcceptFormWindow when acceptstatus is "20"; the next two constants
     * cover "30" and "10".
     */
    private static final String HOM_ACCEPTMANAGEPASS = "hom_acceptmanagepass";
    private static final String HOM_ACCEPTMANAGEUNPASS = "hom_acceptmanageunpass";
    private static final String HOM_ACCEPTMANAGEING = "hom_acceptmanageing";
    /**
     * Toolbar keys; beforeBindData shows at most one of refresh and retry, and RETRY is also the
     * operation key handled in beforeDoOperation.
     */
    private static final String REFRESH = "refresh";
    private static final String RETRY = "retry";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();

        if (VIEW_DETAILS.equals(operate.getOperateKey())) {
            // Works on the grid row currently selected, so the detail shown always belongs to the
            // row the user clicked.
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject activityDetailDy = this.getModel().getEntryRowEntity("entryentity",
                    entryCurrentRowIndex);
            Long activityId = activityDetailDy.getLong("activity.id");
            String activityAppId = activityDetailDy.getString("activity.app.id");
            // Activities of this app id are never opened here; the user is told where to view them
            // instead.
            if (HRStringUtils.equals(activityAppId, "0VO5EV13=I9W")) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请前往“薪酬福利云-薪酬管理-定调薪管理-"
                        + "候选人定薪协作”查看详情。", "ActivityOverViewPlugin_6", "hr-hom-formplugin"));
                return;
            }

            DynamicObject activityIns = activityDetailDy.getDynamicObject("activityins");
            // The taskswitch check runs only when the instance carries that property, so rows
            // without it go straight on to the handler check.
            if (activityIns.containsProperty("taskswitch")) {
                if (ActivityinsTaskSwitchEnum.STR_THREE.getValue().equals(activityIns.getString("taskswitch"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("该活动已进入HR共享服务中心，此处无法查看活动详情。",
                            "ActivityOverViewPlugin_5", "hr-hom-formplugin"));
                    args.setCancel(true);
                    return;
                }
            }
            // Access rule: if the instance has a handler list, the current user's id must match
            // one entry's fbasedataid_id. A null list skips the check entirely.
            Long currUserId = RequestContext.get().getCurrUserId();
            MulBasedataDynamicObjectCollection handlers = (MulBasedataDynamicObjectCollection) activityDetailDy.get(
                    "activityins.handlers");
            if (handlers != null) {
                boolean isHandler = handlers.stream().anyMatch(dynamicObject -> currUserId.equals(dynamicObject.getLong("fbasedataid_id")));
                if (!isHandler) {
                    args.setCancel(true);
                    String activityName = activityDetailDy.getString("activity.name");
                    this.getView().showTipNotification(
                            MessageFormat.format(ResManager.loadKDString("查看详情失败，您不是当前协作活动（{0}）的处理人，"
                                            + "请前往“核心人力云>入职管理>入职协作管理”进行处理。",
                                    "ActivityOverViewPlugin_0", "hr-hom-formplugin"), activityName));
                    return;
                }
            }

            // Id of the business bill bound to the activity; the detail forms below open this
            // bill.
            long bindBizBillId = activityDetailDy.getLong("bindbizbillid");
            Long onbrdId = this.getView().getFormShowParameter().getCustomParam("onbrdid");
            // Check-in and pre-enrolment statuses are read here because the APPOINTMENT and
            // CHECKININFO branches decide on them.
            DynamicObject onbrdObj = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl",
                    "checkinstatus,preenrollstatus", onbrdId);
            String taskStatus = activityDetailDy.getString("activityins.taskstatus");

            // Activities not matched by the enum, and enum values without a case of their own,
            // both fall back to the generic activity handling view.
            ActivityNumberEnum activityNumberEnum = ActivityNumberEnum.getEnumById(activityId);

            if (Objects.isNull(activityNumberEnum)) {
                showDefaultActivityInfoView(activityId, onbrdId);
                return;
            }

            switch (activityNumberEnum) {
                case INFOCOLLECTION:
                case INFOAUDIT:
                    // 显示信息采集/审核窗口
                    showCollectFormWindow(activityId, bindBizBillId);
                    break;
                case APPOINTMENT:
                    String tipMessage = null;
                    // A completed appointment whose candidate is back to waiting for a reservation
                    // is still opened, but with a tip that the check-in was rejected. In every
                    // other case tipMessage stays null.
                    if (ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)
                            && PreEnrollStatusEnum.WAIT_RESERVATION.getValue().equals(onbrdObj.getString("preenrollstatus"))) {
                        tipMessage = ResManager.loadKDString("待入职人员的报到协作已被驳回，请重新预约。",
                                "ActivityOverViewPlugin_3", "hr-hom-formplugin");
                    }
                    // Both appointment and check-in open the same check bill; the third argument
                    // ("1" here, "2" for check-in) is passed to CheckHelper to tell the two apart.
                    CheckHelper.showCheckBill(String.valueOf(bindBizBillId), this.getView(), "1", tipMessage);
                    break;
                case CHECKININFO:
                    // Check-in details are refused while the task is processing or rejected and
                    // the candidate has no check-in status yet. The tip asks the user to book
                    // again first.
                    if ((ActivityStatusEnum.PROCESSING.getValue().equals(taskStatus) || ActivityStatusEnum.REJECTED.getValue().equals(taskStatus))
                            && StringUtils.isBlank(onbrdObj.getString("checkinstatus"))) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("待入职人员的报到协作已被驳回，请重新预约后再进行报到。",
                                        "ActivityOverViewPlugin_4", "hr-hom-formplugin"));
                        return;
                    }
                    CheckHelper.showCheckBill(String.valueOf(bindBizBillId), this.getView(), "2", null);
                    break;
                case INDUCTIONINVITATION:
                    InviteHelper.showInvite(bindBizBillId, this.getView());
                    break;
                case DATAACCEPTANCE:
                    // 资料验收
                    showAcceptFormWindow(bindBizBillId);
                    break;
                default:
                    showDefaultActivityInfoView(activityId, onbrdId);
            }
        }
        // Retry reuses the onboarding id from the form parameter and sends it as a one-element
        // list.
        if (RETRY.equals(operate.getOperateKey())) {
            Long onbrdId = this.getView().getFormShowParameter().getCustomParam("onbrdid");
            Map<Long, String> resultMap = new OnbrdStartUpProcessService().sendOnbrdActivityPlanIdToWorkflow(
                    Collections.singletonList(onbrdId));
            // The service returns a message per onboarding id; a non-blank message means the send
            // failed. In that case the tip is shown and neither bill status nor parent view is
            // touched.
            String tip = resultMap.getOrDefault(onbrdId, "");
            if (StringUtils.isNotBlank(tip)) {
                this.getView().showTipNotification(tip);
                return;
            }
            // The status is saved before the parent refresh so that the parent reloads the updated
            // bill.
            setBillStatus(onbrdId);
            IFormView parentView = this.getView().getParentView();
            // The parent is refreshed only when this form was opened from one. sendFormAction
            // pushes the parent's queued refresh to the client.
            if (parentView != null) {
                parentView.invokeOperation("refreshactivity");
                this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 重置单据状态和审核状态
     */
    private void setBillStatus(Long onbrdId) {
        // Loads the onboarding info bill with the same id that was sent to the workflow and
        // rewrites its two status fields.
        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdinfo",
                "billstatus,auditstatus,billno,org", new Object[]{onbrdId});
        for (DynamicObject data : dynamicObjects) {
            // 无审批流程就直接生效
            boolean hasAuditFlow = IActivityDomainService.getInstance().isHasAuditFlow(data);
            // With an approval flow the bill goes back to submitted, so it waits for approval;
            // without one it becomes audit-passed and deal-complete at once.
            data.set("billstatus", hasAuditFlow ? BillStatusEnum.SUBMIT.getCode() : BillStatusEnum.AUDIT_PASS.getCode());
            data.set("auditstatus", hasAuditFlow ? AuditStatusEnum.SUBMIT.getCode()
                    : AuditStatusEnum.DEAL_COMPLETE.getCode());
        }
        // All loaded rows are written back in one save call.
        HomCommonRepository.saveDynamicObjects("hom_onbrdinfo", dynamicObjects);
    }

    /**
     * Generic detail view, used when the activity type needs no dedicated form.
     */
    private void showDefaultActivityInfoView(Long activityId, Long onbrdId) {
        // 显示默认附加信息
        QFilter typeFilter = new QFilter("activity.id", "=", activityId);
        QFilter onbFilter = new QFilter("onbrdid", "=", onbrdId);
        // Activity info is filtered by both activity id and onboarding id. If there is no match, a
        // "no instance data" tip is shown and nothing opens.
        DynamicObject[] dynamicObjects = IActivityCommonInfoService.getInstance()
                .getActivityInfo(new QFilter[]{typeFilter, onbFilter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("活动的实例数据不存在。", "ActivityOverViewPlugin_2", "hr-hom-formplugin"));
            return;
        }
        // When several records match, only the first one's id is used to open hom_activehandle.
        Long cooperationId = dynamicObjects[0].getLong("id");

        IActivityCommonInfoService.getInstance().linkLoad(this.getView(), "hom_activehandle", cooperationId);
    }

    /**
     * 资料验收
     */
    private void showAcceptFormWindow(long bindBizBillId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        // The collect bill supplies the acceptance status, the candidate's name and enrolment
        // status, and templateresult.
        DynamicObject dyo = HomCommonRepository.queryDynamicObjectByPk("hom_collect",
                "acceptstatus,onboard.id,onboard.name,onboard.enrollstatus,templateresult", bindBizBillId);
        // A templateresult of "0" means no information-collection scheme was matched, so the
        // candidate must be re-matched from the list first.
        if ("0".equals(dyo.getString("templateresult"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("该待入职人员未匹配到信息采集方案，请进入信息采集列表重新匹配。"
                    + "", "CollectActivityListPlugin_7", "hr-hom-formplugin"));
            return;
        }
        String acceptStatus = dyo.getString("acceptstatus");
        // 已终止的单据无法查看详情
        if (OnbrdStatusEnum.BREAK_UP.toString().equals(dyo.getString("onboard.enrollstatus")) || acceptStatus.equals("40")) {
            this.getView().showErrorNotification(ResManager.loadKDString("已终止的单据无法查看详情。",
                    "CollectActivityListPlugin_0", "hr-hom-formplugin"));
            return;
        }
        billShowParameter.setPkId(bindBizBillId);
        String candidateName = dyo.getString("onboard.name");
        billShowParameter.setCaption(MessageFormat.format(ResManager.loadKDString("资料验收-{0}",
                "ACCEPTMANAGE_5", "hr-hom-formplugin"), candidateName));
        // Acceptance status picks the form: "10" for pending, "20" for passed and "30" for failed.
        // Any other value leaves the id blank and the method returns without opening anything.
        String billFormId = "";
        // 待接收
        if ("10".equals(acceptStatus)) {
            billFormId = HOM_ACCEPTMANAGEING;
        }
        // 已通过
        if ("20".equals(acceptStatus)) {
            billFormId = HOM_ACCEPTMANAGEPASS;
        }
        // 未通过
        if ("30".equals(acceptStatus)) {
            billFormId = HOM_ACCEPTMANAGEUNPASS;
        }
        if (StringUtils.isBlank(billFormId)) {
            return;
        }
        billShowParameter.setFormId(billFormId);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    /**
     * 信息采集/审核
     */
    private void showCollectFormWindow(Long activityId, Long bindBizBillId) {
        // Same collect bill and the same "0" template check as the acceptance path, but here the
        // page is chosen from the collection or approval status.
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", bindBizBillId);
        if ("0".equals(dynamicObject.getString("templateresult"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("该待入职人员未匹配到信息采集方案，请进入信息采集列表重新匹配。"
                    + "", "CollectActivityListPlugin_7", "hr-hom-formplugin"));
            return;
        }
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(bindBizBillId);
        String formId;
        String candidateName = dynamicObject.getString("onboard.name");
        String tabName = String.format(ResManager.loadKDString("信息采集-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin"), candidateName);
        // The audit activity takes its page from approvestatus and passes approve=1; collection
        // takes it from collectstatus. Each status enum maps a status value to its page id.
        if (ActivityNumberEnum.INFOAUDIT.getId().equals(activityId)) {
            formId = CollectApproveStatusEnum.valueByStatus(dynamicObject.getString("approvestatus")).getPageId();
            billShowParameter.setCustomParam("approve", "1");
            tabName = String.format(ResManager.loadKDString("信息审核-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin"), candidateName);
        } else {
            formId = CollectManageStatusEnum.valueByStatus(dynamicObject.getString("collectstatus")).getPageId();
            billShowParameter.setCaption(String.format(ResManager.loadKDString("信息审核-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin"), candidateName));
        }
        billShowParameter.setFormId(formId);
        // tabName is applied last, so the caption is "信息采集-name" for collection and "信息审核-name"
        // for audit.
        billShowParameter.setCaption(tabName);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    /**
     * 在此事件中计算：开始时间、完成时间、工时、剩余时间字段的值。
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // The workflow scheme status comes from the model, while the enrolment status is loaded
        // from the onboarding bill.
        String flowWorkSchemeStatus = (String) this.getModel().getValue("flowworkschemestatus");
        Long onbrdId = this.getView().getFormShowParameter().getCustomParam("onbrdid");
        DynamicObject onbrdObj = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "enrollstatus", onbrdId);
        String enrollStatus = onbrdObj.getString("enrollstatus");
        // Only candidates waiting to onboard get a button: retry while the workflow scheme is
        // waiting for a match or failed to match, refresh otherwise. In every other enrolment
        // status both buttons stay hidden.
        if (OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(enrollStatus)) {
            // 流程方案待匹配或匹配失败时，显示重试按钮
            if (WorkflowSchemeStatusEnum.WAIT_MATCH.getValue().equals(flowWorkSchemeStatus)
                    || WorkflowSchemeStatusEnum.MATCH_FAIL.getValue().equals(flowWorkSchemeStatus)) {
                this.getView().setVisible(Boolean.TRUE, RETRY);
                this.getView().setVisible(Boolean.FALSE, REFRESH);
            } else {
                // 待入职时，显示刷新按钮
                this.getView().setVisible(Boolean.TRUE, REFRESH);
                this.getView().setVisible(Boolean.FALSE, RETRY);
            }
        } else {
            // 非待入职状态，隐藏刷新、重试按钮
            this.getView().setVisible(Boolean.FALSE, REFRESH);
            this.getView().setVisible(Boolean.FALSE, RETRY);
        }

        // 完成活动数量
        int finishActivityNum = 0;
        DynamicObjectCollection entryentityDys = this.getModel().getEntryEntity("entryentity");
        // 剩余3日内需完成的活动数量
        int earlyWarnActivityNum = 0;
        boolean isTerminated = false;

        // Non-empty service task ids are collected first so that SLA data for all rows comes from
        // one batch query instead of one query per row.
        List<Long> sscTaskIds = entryentityDys.stream()
                .filter(row -> !HOMObjectUtils.isEmptyWithDynamicObjectField(row.getLong("activityins.ssctaskid")))
                .map(row -> row.getLong("activityins.ssctaskid")).collect(Collectors.toList());
        // 查询共享服务任务的时效数据
        Map<Long, SLATimeInfoDTO> slaInfoMap = SSCSLAServiceHelper.getSLAInfoByIds(sscTaskIds);

        // An index loop is used because the row index is needed to hide that row's grid operation
        // item.
        for (int i = 0; i < entryentityDys.size(); i++) {
            DynamicObject entryentityDy = entryentityDys.get(i);
            DynamicObject activityins = entryentityDy.getDynamicObject("activityins");

            // A row without an activity instance loses its view_details item and is skipped for
            // every statistic, but it still counts in the completion total.
            if (activityins == null) {
                EntryGrid entryGrid = this.getView().getControl("entryentity");
                List<String> operationKeys = new ArrayList<>();
                operationKeys.add(VIEW_DETAILS);
                entryGrid.hideOperateItems(OPERATIONCOLUMNAP, i, operationKeys);
                continue;
            }

            // The instance is reloaded to get its current handlers and task status; those values,
            // not the row's cached ones, feed the counters.
            DynamicObject activityInsByIdObj = IHomToHrcsAppService.getInstance().getActivityInsById(
                    "handlers,activity,taskstatus", activityins.getLong("id"));
            String taskStatus = activityInsByIdObj.getString("taskstatus");
            // One terminated instance is enough to set the flag, which later stops empty rows from
            // being marked as not started.
            if (ActivityStatusEnum.TERMINATED.getValue().equals(taskStatus)) {
                isTerminated = true;
            }
            if (ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)) {
                finishActivityNum++;
            }

            // 协作人
            DynamicObjectCollection handlersDys = activityInsByIdObj.getDynamicObjectCollection("handlers");
            // Handler names are joined with ";" and blank names are dropped, so handlers A,
            // (blank) and B show as "A;B".
            String handlersShow = handlersDys.stream().map(dynamicObject -> dynamicObject.getString("fbasedataid.name"))
                    .filter(StringUtils::isNotBlank).collect(Collectors.joining(";"));
            entryentityDy.set("handlersshow", handlersShow);
            // 处理完成数据
            Date handleTime = activityins.getDate("handletime");
            Date createTime = activityins.getDate("createtime");

            // The row's own times are the default: start is the instance creation time, finish is
            // its handle time, and the deadline is the row's latestdeadline.
            SLATimeInfoDTO slaTimeInfoDto = new SLATimeInfoDTO();
            // 活动实际开始时间
            slaTimeInfoDto.setCreateTime(createTime);
            // 实际完成时间
            slaTimeInfoDto.setRealFinishTime(handleTime);
            // 活动最晚完成时间
            slaTimeInfoDto.setLatestdFinishTime(entryentityDy.getDate("latestdeadline"));
            // 工时
            slaTimeInfoDto.setConsumingDays(DateUtils.getDayAndHour(createTime, handleTime));
            // 剩余时间
            slaTimeInfoDto.setRemainingDays(DateUtils.getDayAndHour(new Date(), entryentityDy.getDate("latestdeadline")));

            long sscTaskId = entryentityDy.getLong("activityins.ssctaskid");
            // When SLA data exists for the row's service task, that data replaces the defaults.
            // The handle time is still the instance's own, and time worked is recomputed from the
            // SLA creation time.
            if (!HOMObjectUtils.isEmptyWithDynamicObjectField(sscTaskId)) {
                // 有共享服务任务时，以其时效数据为准
                SLATimeInfoDTO slaTimeInfo = slaInfoMap.get(sscTaskId);
                if (!HRObjectUtils.isEmpty(slaTimeInfo)) {
                    slaTimeInfoDto = slaTimeInfo;
                    slaTimeInfoDto.setRealFinishTime(handleTime);
                    slaTimeInfoDto.setConsumingDays(DateUtils.getDayAndHour(slaTimeInfo.getCreateTime(), handleTime));
                }
            }
            // 开始时间
            entryentityDy.set("starttimetmp", slaTimeInfoDto.getCreateTime());
            // 完成时间
            entryentityDy.set("handletimetmp", slaTimeInfoDto.getRealFinishTime());
            // 状态
            entryentityDy.set("taskstatus", taskStatus);
            // 设置最晚完成时间
            entryentityDy.set("latestdeadline", slaTimeInfoDto.getLatestdFinishTime());
            // A row with a finish time shows time worked; otherwise it shows time remaining and
            // may count as an early warning.
            if (slaTimeInfoDto.getRealFinishTime() != null) {
                // 已完成：设置工时
                entryentityDy.set("activitytime",
                        DateUtils.getDayAndHour(slaTimeInfoDto.getCreateTime(), handleTime));
            } else {
                // 未完成：设置剩余时间
                entryentityDy.set("dayremaining", slaTimeInfoDto.getRemainingDays());

                // Per the counter's comment, a row counts as due within three days when
                // DateUtils.getHour from now to the deadline gives at most 72; a value of 50
                // counts, 80 does not.
                long hour = DateUtils.getHour(new Date(), slaTimeInfoDto.getLatestdFinishTime());

                if (hour <= 72) {
                    earlyWarnActivityNum++;
                }
            }
        }
        // Completion reads "finished/total" over all rows, e.g. 3 completed out of 5 rows gives
        // "3/5", including rows without an instance.
        this.getModel().setValue("completionschedule", finishActivityNum + "/" + entryentityDys.size());
        // When no activity is terminated, rows without an instance are shown as not started;
        // otherwise their status stays empty.
        if (!isTerminated) {
            for (DynamicObject entryentityDy : entryentityDys) {
                // 明细行的活动实例为空
                DynamicObject activityins = entryentityDy.getDynamicObject("activityins");
                if (activityins == null) {
                    entryentityDy.set("taskstatus", ActivityStatusEnum.NOSTART.getValue());
                }
            }
        }

        // 设置表格字段颜色
        for (int i = 0; i < entryentityDys.size(); i++) {
            DynamicObject entryentityDy = entryentityDys.get(i);
            String taskStatus = entryentityDy.getString("taskstatus");
            if (ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)) {
                setGridFieldStyle(i, "#26B175");
            } else {
                setGridFieldStyle(i, "#FC8555");
            }
        }

        // The early-warning count covers only unfinished rows that have an instance.
        this.getModel().setValue("earlywarnactivitnum", earlyWarnActivityNum);
    }

    /**
     * 设置表格字段颜色
     */
    private void setGridFieldStyle(int rowIndex, String color) {
        // Each call sends a one-element style list, so one row's taskstatus cell is styled per
        // call.
        EntryGrid entryGrid = this.getControl("entryentity");
        List<CellStyle> cellStyleList = new ArrayList<>();
        CellStyle cellStyle = new CellStyle();
        cellStyle.setRow(rowIndex);
        cellStyle.setFieldKey("taskstatus");
        cellStyle.setForeColor(color);
        cellStyleList.add(cellStyle);
        entryGrid.setCellStyle(cellStyleList);
    }

}
