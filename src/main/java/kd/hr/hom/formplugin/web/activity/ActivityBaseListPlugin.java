/*
 * Backs the onboarding activity list pages: it shapes which rows are loaded, decorates each loaded
 * page and drives the activity transfer flow. A wrapped data provider colours task-status and
 * overdue cells, then fills two added text columns (time used and days remaining), preferring SLA
 * times fetched in one batch per page. A transfer operation opens a transfer dialog, and its
 * closed callback either saves the selected activities and hands the returned data to the activity
 * service, or releases the data-mutex locks on the selected rows. Client callbacks run the
 * transfer or batch assignment on a pool thread, using ids left in the page cache, and release the
 * same locks afterwards. Filters limit rows to those with an activity instance, the caller's data
 * permission and a fixed app, and choose the sort order from the page's status parameter.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.CellStyle;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.common.CommonService;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.ListShowUtil;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * @Description 活动列表页面基类
 */
public class ActivityBaseListPlugin extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(ActivityBaseListPlugin.class);

    private static final String ACTIVITYINS = "activityins";
    /**
     * Dotted property path, used when reading a row; the underscored key below is the list column
     * key that cell styles address.
     */
    private static final String ACTIVITYINS_TASKSTATUS = "activityins.taskstatus";
    private static final String ACTIVITYINS_TASKSTATUS_KEY = "activityins_taskstatus";
    /**
     * Row sequence within the loaded data, starting at 1; cell styles use row indexes starting at
     * 0, so callers subtract one.
     */
    private static final String FSEQ = "fseq";
    private static final String RED = "red";
    private static final String GREEN = "green";
    private static final String ORANGE = "orange";
    private static final String EXIT = "donothing_exit";
    static final String DONOTHING_TRANSFER = "donothing_transfer";
    /** * 初始化线程池对象，做异步任务使用 */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("ActivityBaseListPlugin#&&94", 10, 1000);
    /**
     * Compared against the row's raw task status string, which is why getValue() is used here
     * rather than toString().
     */
    private static final Set<String> NO_DAYSREMAINING_STATUS= ImmutableSet.of( ActivityStatusEnum.COMPLETED.getValue(),
            ActivityStatusEnum.TERMINATED.getValue());
    /**
     * Empty override with no call to super, so whatever HRDataBaseList does in this event does not
     * run for these lists.
     */
    @Override
    public void packageData (PackageDataEvent packageDataEvent)
    {
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the list's data provider with one that post-processes every page it loads
        // before returning it.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                final String DAYSREMAINING = "daysremaining";
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page needs no styling, and the next line reads the first row's type.
                if (rows.isEmpty()) {
                    return rows;
                }
                IDataEntityType dataEntityType = rows.get(0).getDataEntityType();
                // Entities without an activity instance reference are returned unchanged, without
                // the added columns or styles.
                if (!dataEntityType.getProperties().containsKey(ACTIVITYINS)) {
                    return rows;
                }
                List<CellStyle> cellStyles = new ArrayList<>(rows.size());
                List<Long> sscTaskIds = new ArrayList<>(rows.size());
                // First pass over the page: picks status colours and gathers SSC task ids for the
                // single SLA lookup below.
                for (DynamicObject row : rows) {
                    // Example: a row with fseq 3 is styled at row index 2.
                    int rowNum = row.getInt(FSEQ) - 1;
                    String taskStatus = row.getString(ACTIVITYINS_TASKSTATUS);
                    long sscTaskId = row.getLong("activityins.ssctaskid");
                    if (!HRObjectUtils.isEmpty(taskStatus)) {
                        // TOASSIGN and TERMINATED become red, COMPLETED green, PROCESSING or
                        // REJECTED orange; any other status gets no style.
                        if (HRStringUtils.equals(ActivityStatusEnum.TOASSIGN.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, RED));
                        }
                        if (HRStringUtils.equals(ActivityStatusEnum.TERMINATED.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, RED));
                        }
                        if (HRStringUtils.equals(ActivityStatusEnum.COMPLETED.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, GREEN));
                        }
                        if (HRStringUtils.equals(ActivityStatusEnum.PROCESSING.toString(), taskStatus)
                                || HRStringUtils.equals(ActivityStatusEnum.REJECTED.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, ORANGE));
                        }
                    }
                    Date latestDeadline = row.getDate("latestdeadline");
                    // A deadline that falls on a day before today marks the days-remaining cell
                    // red.
                    if (!Objects.isNull(latestDeadline) && HRDateTimeUtils.dayBefore(latestDeadline, new Date())) {
                        cellStyles.add(getListUnitStyle(DAYSREMAINING, row.getInt(FSEQ) - 1, RED));
                    }

                    // Only ids that are set are sent to the SLA service; rows without one simply
                    // find no SLA entry later.
                    if(!HOMObjectUtils.isEmptyWithDynamicObjectField(sscTaskId)) {
                        sscTaskIds.add(sscTaskId);
                    }

                }

                // Both columns are added to the shared row type as strings, so each row can hold
                // formatted text such as a day-and-hour value.
                DynamicSimpleProperty daysRemaining = new DynamicSimpleProperty(DAYSREMAINING, String.class,
                        "");
                DynamicSimpleProperty timeconsuming = new DynamicSimpleProperty("timeconsuming", String.class,
                        "");
                rows.getDynamicObjectType().addProperty(daysRemaining);
                rows.getDynamicObjectType().addProperty(timeconsuming);

                // One batch call for the whole page instead of one call per row.
                Map<Long, SLATimeInfoDTO> slaInfoMap = SSCSLAServiceHelper.getSLAInfoByIds(sscTaskIds);

                for (DynamicObject row : rows) {
                    // 处理耗时和剩余时长时间
                    DynamicObject activityins = row.getDynamicObject("activityins");
                    // Local creation and handling times give the default elapsed time, used when
                    // no SLA data exists for the row.
                    Date createTime = activityins.getDate("createtime");
                    Date handleTime = activityins.getDate("handletime");
                    Date latestDeadline = row.getDate("latestdeadline");
                    row.set("timeconsuming", DateUtils.getDayAndHour(createTime, handleTime));
                    // Remaining time runs from now to the row's latest deadline.
                    row.set(DAYSREMAINING, DateUtils.getDayAndHour(new Date(), latestDeadline));
                    long sscTaskId = row.getLong("activityins.ssctaskid");
                    // Rows whose task id has no SLA entry keep the locally computed values.
                    SLATimeInfoDTO slaTimeInfo = slaInfoMap.get(sscTaskId);
                    if(!HRObjectUtils.isEmpty(slaTimeInfo)) {
                        // SLA data overrides the shown creation time, deadline and remaining days,
                        // and elapsed time is recomputed from the SLA creation time to the
                        // handling time.
                        row.set("activityins.createtime",slaTimeInfo.getCreateTime());
                        row.set("latestdeadline",slaTimeInfo.getLatestdFinishTime());
                        row.set(DAYSREMAINING,slaTimeInfo.getRemainingDays());
                        Date finishDate = row.getDate("activityins.handletime");
                        // Only list entities that declare a finishdate field receive the handling
                        // time as their finish date.
                        if(row.containsProperty("finishdate")) {
                            row.set("finishdate", finishDate);
                        }
                        row.set("timeconsuming",DateUtils.getDayAndHour(slaTimeInfo.getCreateTime(), finishDate));
                    }

                    if (!Objects.isNull(latestDeadline) && HRDateTimeUtils.dayBefore(latestDeadline, new Date())) {
                        cellStyles.add(getListUnitStyle(DAYSREMAINING, row.getInt(FSEQ) - 1, RED));
                    }
                    // 已完成和终止状态不展示剩余时长
                    String taskStatus = row.getString("activityins.taskstatus");
                    // Completed and terminated activities show a blank remaining time, even when
                    // SLA data supplied one.
                    if(NO_DAYSREMAINING_STATUS.contains(taskStatus)){
                        row.set(DAYSREMAINING,"");
                    }
                    // 有完成日期字段但完成日期为空时，耗时置空
                    if (!HRObjectUtils.isEmpty(row.getDataEntityType().getProperties().get("finishdate")) && HRObjectUtils.isEmpty(row.getDate("finishdate"))) {
                        row.set("timeconsuming", "");
                    }
                }
                // All styles collected in both passes are applied at once to the billlistap list
                // control.
                BillList billList = getView().getControl("billlistap");
                billList.setCellStyle(cellStyles);
                return rows;
            }
        });
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        // The exit operation closes the parent view, and sending the parent's form action pushes
        // that close to the client.
        if (EXIT.equals(eventArgs.getOperateKey())) {
            this.getView().getParentView().invokeOperation("close");
            this.getView().sendFormAction(this.getView().getParentView());
        }
        if (DONOTHING_TRANSFER.equals(eventArgs.getOperateKey())) {
            // The transfer dialog opens when the operation has no result or the result succeeded;
            // a failed operation opens nothing.
            if (HRObjectUtils.isEmpty(eventArgs.getOperationResult()) || eventArgs.getOperationResult().isSuccess()) {
                this.activityTransfer();
            }
        }
    }

    /**
     * Builds a style that sets only the text colour of a single cell, addressed by column key and
     * row index.
     */
    private CellStyle getListUnitStyle(String fieldKey, int rowNum, String foreColor) {
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setRow(rowNum);
        cellStyle.setForeColor(foreColor);
        return cellStyle;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        List<Long> ids = this.getSelectLongs();
        // With no rows selected there is nothing to save or unlock, so every callback is ignored.
        if (ids == null) {
            return;
        }
        // Only the transfer dialog's callback with return data proceeds to a transfer; every other
        // closed callback just releases the selected rows' transfer locks.
        if (StringUtils.equals("transfer_callback", callBackEvent.getActionId()) && callBackEvent.getReturnData() != null) {
            try {
                Map<String, Object> resultMap = (Map<String, Object>) callBackEvent.getReturnData();
                // TRANSFER_CLOSE true means the dialog was cancelled; a missing flag counts as
                // confirmed.
                Boolean isCancel = resultMap.get("TRANSFER_CLOSE") != null ? (Boolean)resultMap.get("TRANSFER_CLOSE") : Boolean.FALSE;
                if (!isCancel) {
                    DynamicObject[] activities = IActivityCommonInfoService.getInstance().getActivityInfo(ids);
                    // Each selected activity is stamped with the current user and time before
                    // updateDatas saves it, then handleTransfer processes the dialog's result and
                    // the list refreshes.
                    for(int index = activities.length - 1; index >= 0; --index) {
                        activities[index].set("modifier", RequestContext.get().getCurrUserId());
                        activities[index].set("modifytime", new Date());
                    }

                    IActivityCommonInfoService.getInstance().updateDatas(activities);
                    IActivityCommonInfoService.getInstance().handleTransfer(this.getView(), resultMap);
                    LOGGER.info("handleTransfer_closedCallBack_end");
                    this.getView().invokeOperation("refresh");
                } else {
                    // On cancel, the returned person ids (or an empty list) are kept under
                    // personid in the page cache, and the locks are released.
                    HRPageCache parentCache = new HRPageCache(this.getView());
                    List<Long> userIds = (List<Long>)(resultMap.get("cachepersonid") != null ? resultMap.get("cachepersonid") : new ArrayList());
                    parentCache.put("personid", userIds);
                    IHomDataMutexService.getInstance().batchRelease(ids, "hom_collaborationdetail", "donothing_tran");
                }
            } catch (Exception e) {
                // Any failure releases the locks, logs the error, shows its message and refreshes
                // the list.
                IHomDataMutexService.getInstance().batchRelease(ids, "hom_collaborationdetail", "donothing_tran");
                LOGGER.error("handleTransfer_closedCallBack", e);
                this.getView().showErrorNotification(e.getMessage());
                this.getView().invokeOperation("refresh");
            }
        } else {
            IHomDataMutexService.getInstance().batchRelease(ids, "hom_collaborationdetail", "donothing_tran");
        }

    }

    /**
     * Primary keys are converted through their string form to Long; this returns null rather than
     * an empty list when nothing is selected, and the caller checks for null.
     */
    private List<Long> getSelectLongs() {
        ListSelectedRowCollection selectRows = this.getSelectedRows();
        if (selectRows != null && selectRows.size() != 0) {
            return selectRows.stream().map((selRow) -> {
                return Long.valueOf(selRow.getPrimaryKeyValue().toString());
            }).collect(Collectors.toList());
        } else {
            return null;
        }
    }

    /**
     * 处理活动转交
     **/
    private void activityTransfer() {
        String page = ((IListView) getView()).getBillFormId();
        // Forms listed in HANDLE_PAGE open the handle-transfer page, all other forms the
        // activity-transfer page; both report back through the transfer_callback action.
        String pageId = ActivityNum.HANDLE_PAGE.contains(page) ? "hom_handletransfer" : "hom_activitytransfer";
        IActivityCommonInfoService.getInstance().showTransfer(this.getView(),this, "transfer_callback",pageId);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        LOGGER.info("###setFilter-start");
        List<QFilter> customQFilters = setFilterEvent.getCustomQFilters();
        String name = ((BillList) setFilterEvent.getSource()).getEntityType().getName();
        // The hom_activehandlealllist entity also hides activities still waiting to be assigned.
        if ("hom_activehandlealllist".equals(name)) {
            QFilter status = new QFilter("activityins.taskstatus", "!=", ActivityStatusEnum.TOASSIGN.getValue());
            customQFilters.add(status);
        }

        // 角色数据权限，通过权限服务返回过滤条件
        QFilter dataPermissionFilter = ServiceFactory.getService(IOnbrdWorkTableService.class).getDataPermissionFilter();
        // A null permission filter adds no restriction on onboarding records.
        if (dataPermissionFilter != null) {
            // Reads the onboarding records the permission filter allows and keeps only rows whose
            // onbrdid is among their ids.
            DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects("hom_onbrdinfo", "", new QFilter[]{dataPermissionFilter});
            List<Long> ids = Arrays.stream(dynamicObjects).map(dy -> Long.valueOf(dy.getLong("id"))).collect(Collectors.toList());
            // The restriction is skipped when the user's filters already include one on
            // activityins.handlers.fbasedataid.
            if(HRCollUtil.isEmpty(setFilterEvent.getQFilters()) || setFilterEvent.getQFilters().stream().noneMatch(filterHandler -> filterHandler.getProperty().equals("activityins.handlers.fbasedataid"))){
                customQFilters.add(new QFilter("onbrdid", "in", ids));
            }
        }

        // 只查询存在活动实例的数据
        QFilter activity = new QFilter(ACTIVITYINS, "!=", Long.valueOf(0));
        // Rows whose activity instance id is 0 are excluded.
        customQFilters.add(activity);

        // Restricts rows to activities whose app id equals this fixed value.
        customQFilters.add(new QFilter("activity.app.id", "=", "1WXB5G9/BL46"));

        // 按状态设置排序
        Object dataStatus = getView().getFormShowParameter().getCustomParams().get("status");
        // A status parameter of COMPLETED sorts by finish date, TERMINATED by the onboarding
        // break-up date (both newest first); any other value, or none, sorts by task status
        // ascending.
        if (dataStatus != null && ActivityStatusEnum.COMPLETED.getValue().equals(String.valueOf(dataStatus))) {
            setFilterEvent.setOrderBy("finishdate desc");
        }  else if( dataStatus != null && ActivityStatusEnum.TERMINATED.getValue().equals(String.valueOf(dataStatus))){
            setFilterEvent.setOrderBy("onbrdid.breakupdate desc");
        }
        else{
            setFilterEvent.setOrderBy(ACTIVITYINS_TASKSTATUS+ " asc");
        }

        LOGGER.info("###setFilter-end");
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // The activity selector in the filter panel uses the same conditions as getActivity, so
        // the F7 choices match the name combo items.
        if("activity.id".equals(args.getFieldName())) {
            List<QFilter> qFilterList = new ArrayList<>();
            getContainerFilter(qFilterList);
            IListView listView = (IListView) this.getView();
            String page = listView.getBillFormId();
            // On handle pages, the activities in HANDLE_ID_LIST cannot be chosen.
            if (ActivityNum.HANDLE_PAGE.contains(page)) {
                QFilter handleActivityFilter = new QFilter("id", "not in", ActivityNum.HANDLE_ID_LIST);
                qFilterList.add(handleActivityFilter);
            }
            args.setQfilters(qFilterList);
        }

    }

    /**
     * Adds two conditions: the activity is enabled, and it belongs to the app numbered hom; appId
     * is null when no such app is found.
     */
    private void getContainerFilter(List<QFilter> qFilterList){
        String appId = this.getAppId("hom");
        QFilter status = new QFilter("enable", "=", "1");
        QFilter app = new QFilter("app", "=",appId);
        qFilterList.add(status);
        qFilterList.add(app);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // The activity name filter column lists the activities returned by getActivity; the cast
        // requires that column to be a common base data filter column.
        FilterColumn filterColumn = args.getFilterColumn("activity.name");
        DynamicObject[] activities = this.getActivity();
        ((CommonBaseDataFilterColumn)filterColumn).setComboItems(ListShowUtil.buildComboItems(activities));
    }

    private String getAppId(String appNum) {

        // Looks up the business app by number and returns the id of the first match, or null when
        // none matches.
        HRBaseServiceHelper bizAppHelper = new HRBaseServiceHelper("bos_devportal_bizapp");
        QFilter numberFilter = new QFilter("number", "=", appNum);
        DynamicObject[] dynamicObjects = bizAppHelper.query("id", new QFilter[]{numberFilter});
        if (dynamicObjects != null && dynamicObjects.length != 0) {
            return dynamicObjects[0].getString("id");
        } else {
            return null;
        }
    }
    /**
     * Reads id, name and number of activities, applying the same enable, app and handle-page
     * conditions as the F7 filter.
     */
    private DynamicObject[] getActivity() {
        IListView listView = (IListView) this.getView();
        String page = listView.getBillFormId();

        List<QFilter> qFilterList = new ArrayList<>();
        getContainerFilter(qFilterList);

        if (ActivityNum.HANDLE_PAGE.contains(page)) {
            QFilter handleActivityFilter = new QFilter("id", "not in", ActivityNum.HANDLE_ID_LIST);
            qFilterList.add(handleActivityFilter);
        }
        HRBaseServiceHelper activityHelper = new HRBaseServiceHelper("hrcs_activity");
        return activityHelper.query("id,name,number", qFilterList.toArray(new QFilter[0]));
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // The page cache is created here, before the task is handed to the pool, and the current
        // RequestContext is passed with the task.
        HRPageCache pageCache = new HRPageCache(this.getView());
        // Both callback names run the same worker, and the key passed in selects transfer or batch
        // assignment.
        if(HRStringUtils.equals("asynDealTransfer",e.getName())){
            THREAD_POOL.execute(()-> asynDealTransfer("asynDealTransfer",pageCache),RequestContext.get());
        }
        if(HRStringUtils.equals("batchAssignTask",e.getName())){
            THREAD_POOL.execute(()-> asynDealTransfer("batchAssignTask",pageCache),RequestContext.get());
        }
    }

    /**
     * 异步处理转交
     * @param pageCache
     */
    private void asynDealTransfer(String strKey,HRPageCache pageCache){
        // The ids were stored earlier under activityBodyIds and transferUserIds, with remarks
        // under the remakes key; these key names must match where the values are stored.
        List<Object> activityIds = pageCache.get("activityBodyIds",List.class);
        List<Object> userIds = pageCache.get("transferUserIds",List.class);
        List<Long> transferUserIds = CommonService.getLongList(userIds);
        List<Long> activityBodyIds = CommonService.getLongList(activityIds);
        try {
            String remarks = pageCache.get("remakes",String.class);
            // A transfer goes to the first user id only, while batch assignment passes the whole
            // user list.
            if("asynDealTransfer".equals(strKey)){
                IHomToHrcsAppService.getInstance().dealTransfer(activityBodyIds,transferUserIds.get(0),remarks);
            }else{
                IHomToHrcsAppService.getInstance().batchAssignTask(activityBodyIds,transferUserIds,remarks);
            }
        } catch (Exception exception) {
            // Failures are only logged; nothing is reported to the view from here.
            LOGGER.error("error",exception);
        }finally {
            // Locks on the activity ids are released in finally, whether the call succeeded or
            // threw.
            IHomDataMutexService.getInstance().batchRelease(activityBodyIds, "hom_collaborationdetail", "donothing_tran");
        }
    }
}
