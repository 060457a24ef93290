/*
 * Form plugin that bulk-creates onboarding data from two buttons. The first button reads a count
 * from the form and builds that many candidate, onboarding bill, invitation and
 * collection-activity objects in memory. It then gives the bills code-rule numbers and hands each
 * of the four lists to a shared thread pool, which saves them in batches of 1000 while the click
 * returns without waiting. The second button takes the newest onboarding bill ids and splits them
 * into groups of ten. For each group, in its own transaction, it looks up every bill's activity
 * scheme and writes an activity overview with one entry row per scheme activity. The two paths
 * share only the form model, the view and its status label.
 */
package kd.hr.hom.formplugin.web.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.repository.activity.ActivityRepository;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.common.enums.AuditStatusEnum;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.hr.hom.common.enums.CollectManageStatusEnum;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.SendModeEnum;
import kd.hr.hom.common.enums.SendStatusEnum;

public class ManuPerformancePlugin extends HRDynamicFormBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(ManuPerformancePlugin.class);
    /**
     * Static, so every instance of this plugin submits its background save tasks to the same pool.
     */
    private static final ThreadPool threadPool = ThreadPools.newCachedThreadPool("ManuPerformancePlugin", 5, 1000);
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys get click listeners, which is why click can cast every event source
        // to Button.
        this.addClickListeners(new String[] {"buttonap","buttonactivity"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        // Any other key falls through to the default branch and does nothing.
        switch(button.getKey()) {
            case "buttonap":
                setHeadInfo();
                break;
            case "buttonactivity":
                setActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one unsaved collection-activity object linked to the given bill through its "onboard"
     * field and appends it to the caller's list. The bill passed in must already carry its id and
     * org, because both are copied here.
     */
    private void initCollectActivity(List<DynamicObject> collectActivityList, HRBaseServiceHelper collectActivityHelper, DynamicObject onbrdbillDyn) {
        //入职资料活动
        DynamicObject collectActivity = collectActivityHelper.generateEmptyDynamicObject();
        collectActivity.set("onboard",onbrdbillDyn.get("id"));
        // collectstatus is set again further down to FINISH, and that later value is the one the
        // object keeps.
        collectActivity.set("collectstatus", CollectManageStatusEnum.SUBMIT.getStatus());
        collectActivity.set("billstatus", BillStatusEnum.SAVE.getCode());
        collectActivity.set("auditstatus",AuditStatusEnum.SAVE.getCode());
        collectActivity.set("org",onbrdbillDyn.get("org"));
        collectActivity.set("creator",RequestContext.get().getCurrUserId());
        collectActivity.set("modifier",RequestContext.get().getCurrUserId());
        collectActivity.set("sendtext","0");
        collectActivity.set("collectstatus",CollectManageStatusEnum.FINISH.getStatus());
        collectActivity.set("createtime",new Date());
        collectActivity.set("modifytime",new Date());
        collectActivity.set("templateresult","0");
        collectActivity.set("approvecreator",RequestContext.get().getCurrUserId());
        collectActivity.set("approvemodifier",RequestContext.get().getCurrUserId());
        collectActivity.set("approvecreatetime",new Date());
        collectActivity.set("approvemodifytime",new Date());
        collectActivity.set("approvestatus", CollectApproveStatusEnum.REMIT.getStatus());
        collectActivity.set("acceptstatus", "10");
        collectActivityList.add(collectActivity);
    }

    /**
     * Builds one unsaved invitation object that points at the bill through "onbrd", copies the
     * bill's org, and marks it as manually sent, already sent and not logged in. The result is
     * appended to the caller's list.
     */
    private void initOnbrdInvite(List<DynamicObject> onbrdInviteList, HRBaseServiceHelper onbrdInviteObjHelper, DynamicObject onbrdbillDyn) {
        //发送入职登记表
        DynamicObject onbrdInviteObj = onbrdInviteObjHelper.generateEmptyDynamicObject();
        onbrdInviteObj.set("org",onbrdbillDyn.get("org"));
        onbrdInviteObj.set("onbrd",onbrdbillDyn.get("id"));
        onbrdInviteObj.set("auditstatus", AuditStatusEnum.SAVE.getCode());
        onbrdInviteObj.set("billstatus", BillStatusEnum.SAVE.getCode());
        onbrdInviteObj.set("sendmode", SendModeEnum.MANUAL_SEND.getValue());
        onbrdInviteObj.set("loginstatus", LoginStatusEnum.NO_LOGIN.getValue());
        onbrdInviteObj.set("sendstatus", SendStatusEnum.HAS_SEND.getValue());
        onbrdInviteObj.set("creator",RequestContext.get().getCurrUserId());
        onbrdInviteObj.set("modifier",RequestContext.get().getCurrUserId());
        // One Date instance is shared so the create and modify times are identical.
        Date date = new Date();
        onbrdInviteObj.set("createtime",date);
        onbrdInviteObj.set("modifytime",date);
        onbrdInviteList.add(onbrdInviteObj);
    }

    /**
     * Creates num candidates and num onboarding bills. For each bill it also adds one invitation
     * and one collection activity, so four lists of num objects each are built before anything is
     * saved.
     */
    private void setHeadInfo() {
        // The value is unboxed and cast to int, so the form field must hold a non-null number.
        // With 0 the loop does nothing and every list stays empty.
        int num = (int)getModel().getValue("num");
        HRBaseServiceHelper candidateHelper = new HRBaseServiceHelper("hcf_candidate");
        List<DynamicObject> candidateNewList = new ArrayList<>(num);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_onbrdbilltpl");
        List<DynamicObject> onbrdList = new ArrayList<>(num);
        List<DynamicObject> onbrdInviteList = new ArrayList<>(num);
        List<DynamicObject> collectActivityList = new ArrayList<>(num);
        HRBaseServiceHelper onbrdInviteObjHelper = new HRBaseServiceHelper("hom_invitesendbill");
        HRBaseServiceHelper collectActivityHelper = new HRBaseServiceHelper("hom_collect");
        // Ids for both entities are drawn up front so a bill can reference its candidate's id
        // before either object is saved.
        long[] candidateIds = ORM.create().genLongIds("hcf_candidate",num);
        long[] onbrdIds = ORM.create().genLongIds("hom_onbrdbilltpl",num);
        Date date = new Date();
        RequestContext requestContext = RequestContext.get();
        // Index i pairs candidateIds[i] with onbrdIds[i], so bill i always refers to candidate i.
        for (int i = 0; i < num; i++) {
            // The same date is passed on every iteration, so the rows rely on successive generator
            // calls to get distinct values. That one value is then reused as name, number,
            // certificate number, employee number, resume number and offer number.
            String no = generateNo(date);
            //人才
            DynamicObject candidateObject = candidateHelper.generateEmptyDynamicObject();
            candidateObject.set("id",candidateIds[i]);
            candidateObject.set("creator",requestContext.getCurrUserId());
            candidateObject.set("createtime",date);
            candidateObject.set("name",no);
            candidateObject.set("number",no);
            candidateNewList.add(candidateObject);
            //入职档案
            DynamicObject dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
            dynamicObject.set("id",onbrdIds[i]);
            dynamicObject.set("datasource","2");
            dynamicObject.set("preenrollstatus","1");
            dynamicObject.set("preeneffectdate",date);
            dynamicObject.set("preenonbrdtcity",1351516537395096576L);
            dynamicObject.set("checkinstatus","3");
            dynamicObject.set("beforelaborreltype",0L);
            dynamicObject.set("effectdate",date);
            dynamicObject.set("onbrdtcity",1351516537395096576L);
            dynamicObject.set("beforelaborrelstatus",0L);
            dynamicObject.set("checkintype","1");
            dynamicObject.set("nocheckintimes",0);
            dynamicObject.set("beforepostype",0L);
            dynamicObject.set("ischeckinexception",false);
            dynamicObject.set("exceptioncause",null);
            dynamicObject.set("checkcity",407);
            dynamicObject.set("checkhospital","asdahd");
            dynamicObject.set("checkdate",date);
            dynamicObject.set("candidate",candidateIds[i]);
            dynamicObject.set("enrollstatus","3");
            dynamicObject.set("starttime",date);
            dynamicObject.set("processstatus","1");
            dynamicObject.set("creator",requestContext.getCurrUserId());
            dynamicObject.set("createtime",date);
            // Uses the context's org id when it is non-zero, otherwise the fixed value "100000".
            dynamicObject.set("org",requestContext.getOrgId()!=0? requestContext.getOrgId():"100000");
            dynamicObject.set("onbrdtype",1010L);
            dynamicObject.set("name",no);
            dynamicObject.set("gender",1010L);
            dynamicObject.set("phone","+86-10000000000");
            dynamicObject.set("peremail","tester@mail.example");
            dynamicObject.set("certificatetype",1020L);
            dynamicObject.set("certificatenumber",no);
            dynamicObject.set("employeeno",no);
            dynamicObject.set("aposition",1338235207777528832L);
            dynamicObject.set("aadminorg",100000L);
            dynamicObject.set("acompany",100000L);
            dynamicObject.set("managementscope",1356392551195619328L);
            dynamicObject.set("enterprise",1356392551195619328L);
            dynamicObject.set("ajobscmorg",1356392295536013312L);
            dynamicObject.set("ajobscm",1335376164776062976L);
            dynamicObject.set("ajob",1336237587416755200L);
            dynamicObject.set("ajoblevel",1336796506920856576L);
            dynamicObject.set("ajobgrade",1336799074992532480L);
            dynamicObject.set("baselocation",1351516441907571712L);
            dynamicObject.set("probationtime",6);
            dynamicObject.set("laborreltype",1010L);
            dynamicObject.set("laborrelstatus",1010L);
            dynamicObject.set("postype",1010L);
            dynamicObject.set("posstatus",1010L);
            dynamicObject.set("hrbu",0L);
            dynamicObject.set("affiliateadminorg",100000L);
            dynamicObject.set("empgroup",1020L);
            dynamicObject.set("dependency",1000001L);
            dynamicObject.set("dependencytype",1010L);
            dynamicObject.set("recruittype",1010L);
            dynamicObject.set("resumeno",no);
            dynamicObject.set("offernumber",no);
            onbrdList.add(dynamicObject);
            // Both helpers read the bill's id and org, which are already set above at this point.
            initOnbrdInvite(onbrdInviteList, onbrdInviteObjHelper, dynamicObject);
            initCollectActivity(collectActivityList, collectActivityHelper, dynamicObject);
        }
        // Numbers come back as a list matched to onbrdList by position, and the loop below assigns
        // them by index.
        List<String> billNos = CodeRuleServiceHelper.getNumbers("hom_onbrdbillbase", onbrdList);
        for (int i = 0; i < billNos.size(); i++) {
            onbrdList.get(i).set("billno",billNos.get(i));
        }
        // The four tasks below are submitted independently, with no ordering among them, and this
        // method returns before any of them finishes. Each receives the current RequestContext and
        // the list it drains.
        threadPool.execute(()->{
            Iterator<DynamicObject> candidateIterator = candidateNewList.iterator();
            List<DynamicObject> candidateParamList = new ArrayList<>(1000);
            while (candidateIterator.hasNext()) {
                DynamicObject next = candidateIterator.next();
                candidateParamList.add(next);
                // Flushes every full batch of 1000. For example, 2500 candidates are saved as
                // 1000, 1000 and then 500 by the tail flush after the loop.
                if (candidateParamList.size() >= 1000) {
                    IHcfDataDomainService.getInstance()
                            .saveCandidate(candidateParamList.toArray(new DynamicObject[candidateParamList.size()]));
                    candidateParamList.clear();
                }
            }
            // Saves the remainder smaller than 1000. It is skipped when the list size is an exact
            // multiple of 1000 or when the list is empty.
            if (candidateParamList.size() > 0) {
                IHcfDataDomainService.getInstance()
                        .saveCandidate(candidateParamList.toArray(new DynamicObject[candidateParamList.size()]));
                candidateParamList.clear();
            }
        }, RequestContext.get());
        // Same batching as the candidate task, but the bills are saved through the helper bound to
        // hom_onbrdbilltpl.
        threadPool.execute(()->{
            Iterator<DynamicObject> onbrdIterator = onbrdList.iterator();
            List<DynamicObject> onbrdParamList = new ArrayList<>(1000);
            while (onbrdIterator.hasNext()) {
                DynamicObject next = onbrdIterator.next();
                onbrdParamList.add(next);
                if (onbrdParamList.size() >= 1000) {
                    hrBaseServiceHelper.save(onbrdParamList.toArray(new DynamicObject[onbrdParamList.size()]));
                    onbrdParamList.clear();
                }
            }
            if (onbrdParamList.size() > 0) {
                hrBaseServiceHelper.save(onbrdParamList.toArray(new DynamicObject[onbrdParamList.size()]));
                onbrdParamList.clear();
            }
        }, RequestContext.get());
        // Same batching again, applied to the invitation objects.
        threadPool.execute(()->{
            Iterator<DynamicObject> onbrdInviteIterator = onbrdInviteList.iterator();
            List<DynamicObject> onbrdInviteParamList = new ArrayList<>(1000);
            while (onbrdInviteIterator.hasNext()) {
                DynamicObject next = onbrdInviteIterator.next();
                onbrdInviteParamList.add(next);
                if (onbrdInviteParamList.size() >= 1000) {
                    onbrdInviteObjHelper.save(onbrdInviteParamList.toArray(new DynamicObject[onbrdInviteParamList.size()]));
                    onbrdInviteParamList.clear();
                }
            }
            if (onbrdInviteParamList.size() > 0) {
                onbrdInviteObjHelper.save(onbrdInviteParamList.toArray(new DynamicObject[onbrdInviteParamList.size()]));
                onbrdInviteParamList.clear();
            }
        }, RequestContext.get());
        // Same batching again, applied to the collection-activity objects.
        threadPool.execute(()->{
            Iterator<DynamicObject> collectActivityIterator = collectActivityList.iterator();
            List<DynamicObject> collectActivityParamList = new ArrayList<>(1000);
            while (collectActivityIterator.hasNext()) {
                DynamicObject next = collectActivityIterator.next();
                collectActivityParamList.add(next);
                if (collectActivityParamList.size() >= 1000) {
                    collectActivityHelper.save(collectActivityParamList.toArray(new DynamicObject[collectActivityParamList.size()]));
                    collectActivityParamList.clear();
                }
            }
            if (collectActivityParamList.size() > 0) {
                collectActivityHelper.save(collectActivityParamList.toArray(new DynamicObject[collectActivityParamList.size()]));
                collectActivityParamList.clear();
            }
        }, RequestContext.get());
    }

    /**
     * Asks the shared NumberGenerater for its next number for the given date and the key "cgx".
     */
    private String generateNo(Date date) {
        return NumberGenerater.getInstance().generaterNextNumber(date,
                "cgx");
    }

    /**
     * Entry point for the second button. It reads how many bills to process, then hands them to
     * makeActivity in groups of ten.
     */
    private void setActivity() {
        int num = (int) getModel().getValue("onbrdnum");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_onbrdbillbase");
        // Empty filter with "id desc" and a limit of num, so the query returns the num bills with
        // the largest ids.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("id", new QFilter[]{}, "id desc", num);
        List<Long> onbrdBillIds = Arrays.stream(dynamicObjects).map(dynamicObject->dynamicObject.getLong("id")).collect(Collectors.toList());
        Label statusLabel = getView().getControl("labelap");
        statusLabel.setText("start...");
        // Each group runs makeActivity, and therefore its own transaction, one after another. A
        // failing group does not stop the groups after it.
        splitListByCount(onbrdBillIds, 10).forEach(x->makeActivity(x));
    }

    // 按count拆分列表，余数部分排在最前
    private <T> List<List<T>> splitListByCount(List<T> list, int count) {
        // Groups are subList views backed by the input list, not copies.
        List<List<T>> listAll = new ArrayList<>();
        int size = list.size();
        // Example: size 25 with count 10 gives absInt 2 and a remainder of 5. The result is
        // [20,25) first, then [0,10) and [10,20).
        if (size > count) {
            int absInt = Math.abs(size / count);
            if (size - absInt * count > 0) {
                listAll.add(list.subList(absInt * count, size));
            }
            for (int index = 1; index < absInt + 1; index++) {
                listAll.add(list.subList((index - 1) * count, index * count));
            }
        } else {
            // A list no longer than count, including an empty one, is returned as a single group.
            listAll.add(list);
        }
        return listAll;
    }

    /**
     * Each group is handled in its own required transaction. Any exception marks only this group
     * for rollback, is logged and shown, and is not rethrown, so later groups still run. The label
     * always ends at "end...".
     */
    private void makeActivity(List<Long> onbrdBillIds) {
        try(final TXHandle txHandle = TX.required()) {
            Label statusLabel = getView().getControl("labelap");
            statusLabel.setText("start...");
            try {
                // Loads the bills of this group by primary key from hom_onbrdinfo.
                DynamicObject[] onbrdBills = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdinfo",
                        "", onbrdBillIds.toArray(new Object[0]));
                // Only the bills whose workflow look-up succeeds are collected here.
                List<Long> fitIds = new ArrayList<>(onbrdBills.length);
                // Both maps are keyed by bill id and filled only for bills whose look-up
                // succeeded. initActivityInfo depends on this, because it reads both maps for
                // every id in fitIds.
                Map<Long, DynamicObjectCollection> actSchemeEntryDysMap = new HashMap<>(onbrdBills.length);
                Map<Long, Long> activitySchemeMap = new HashMap<>(onbrdBills.length);
                for (DynamicObject onbrdBill : onbrdBills) {
                    Map<String, Object> activitySchemeFromWorkflow = IHomToHrcsAppService.getInstance()
                            .getActivitySchemeFromWorkflow(onbrdBill,
                                    "actschemeentry.activity,actschemeentry.paramname,actschemeentry.paramnumber," +
                            "actschemeentry.paramvalue");
                    // A bill whose look-up reports failure is skipped, so it gets no overview in
                    // this run.
                    boolean success = (boolean)activitySchemeFromWorkflow.get("success");
                    if (!success) {
                        continue;
                    }
                    DynamicObject activitySchemeObj = (DynamicObject) activitySchemeFromWorkflow.get("data");
                    DynamicObjectCollection actSchemeEntryDys = activitySchemeObj.getDynamicObjectCollection("actschemeentry");
                    // The scheme's actschemeentry rows are kept here; their count becomes the
                    // overview's total activity number.
                    actSchemeEntryDysMap.put(onbrdBill.getLong("id"), actSchemeEntryDys);
                    long activityScheme = activitySchemeObj.getLong("id");
                    activitySchemeMap.put(onbrdBill.getLong("id"), activityScheme);
                    fitIds.add(onbrdBill.getLong("id"));
                }
                //初始化活动信息
                initActivityInfo(fitIds, activitySchemeMap, actSchemeEntryDysMap);
            } catch(Exception exp) {
                txHandle.markRollback();
                LOGGER.error(exp);
                getView().showErrorNotification(exp.getMessage());
            } finally {
                statusLabel.setText("end...");
            }
        }
    }

    /**
     * Builds one activity overview per bill id, in list order, and hands them all to
     * ActivityRepository.update in one call. Precondition: every id must have an entry in both
     * maps, otherwise reading the entry collection fails.
     */
    public void initActivityInfo(List<Long> onbrdBillIds, Map<Long, Long> activitySchemeMap,
                                 Map<Long, DynamicObjectCollection> actSchemeEntryDysMap) {
        //初始化入职概况
        HRBaseServiceHelper activityOverviewHelper = new HRBaseServiceHelper("hom_activityoverview");
        RequestContext requestContext = RequestContext.get();
        DynamicObjectCollection activityOverviewObjs = new DynamicObjectCollection();
        for (int i = 0; i < onbrdBillIds.size(); i++) {
            DynamicObject activityOverviewObj =  activityOverviewHelper.generateEmptyDynamicObject();
            activityOverviewObj.set("onbrd", onbrdBillIds.get(i));
            activityOverviewObj.set("activityscheme",
                    activitySchemeMap.get(onbrdBillIds.get(i)));
            activityOverviewObj.set("schemestartdate", new Date());
            activityOverviewObj.set("schemefinishdate", null);
            // Example: a scheme with 4 actschemeentry rows gives a total of 4, while the waiting,
            // finished and early-warning counts all start at 0.
            activityOverviewObj.set("totalactivitnum", actSchemeEntryDysMap.get(onbrdBillIds.get(i)).size());
            activityOverviewObj.set("waitactivitnum", 0);
            activityOverviewObj.set("finishactivitnum", 0);
            activityOverviewObj.set("earlywarnactivitnum", 0);
            activityOverviewObj.set("creator", requestContext.getCurrUserId());
            activityOverviewObj.set("createtime", new Date());
            activityOverviewObj.set("modifier", requestContext.getCurrUserId());
            activityOverviewObj.set("modifytime", new Date());
            DynamicObjectCollection activityEntryDys =  activityOverviewHelper.generateEmptyEntryCollection(activityOverviewObj, "entryentity");
            // Entry seq values start at 0 and follow the order of the scheme's rows.
            int seq = 0;
            for (DynamicObject actSchemeEntryDy : actSchemeEntryDysMap.get(onbrdBillIds.get(i))) {
                DynamicObjectCollection paramConfigDys = actSchemeEntryDy.getDynamicObjectCollection("paramconfig");
                DynamicObject activityEntryDy = activityEntryDys.addNew();
                activityEntryDy.set("onbrdid", onbrdBillIds.get(i));
                activityEntryDy.set("seq", seq++);
                activityEntryDy.set("activity", actSchemeEntryDy.get("activity"));
                // Only a param whose paramnumber is "onbrdlink" is copied. If several match, the
                // last one wins, and if none match the field is left unset.
                for (DynamicObject paramConfigDy : paramConfigDys) {
                    if ("onbrdlink".equals(paramConfigDy.getString("paramnumber"))) {
                        activityEntryDy.set("onbrdlink", paramConfigDy.getString("paramvalue"));
                    }
                }
            }
            // The filled entry collection is set back onto the overview before the overview is
            // added to the batch.
            activityOverviewObj.set("entryentity", activityEntryDys);
            activityOverviewObjs.add(i, activityOverviewObj);
        }
        ActivityRepository.update(activityOverviewObjs.toArray(new DynamicObject[activityOverviewObjs.size()]));
    }

}
