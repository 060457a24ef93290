/*
 * Changes collaboration activity instances in hrcs_activityins, reached through hom_activeinfobody
 * rows whose activityins field names the instance. Termination finds bodies by onboarding bill id;
 * transfer, assignment and consent find them by body id through getActivityInsOfBodies, change
 * handlers or task status, update the instances, and then write one hrcs_actassignrec record per
 * instance through saveAssignRecords, stamped with the current user and one timestamp. The scheme
 * lookup is forwarded to an hrcs service through HRMServiceHelper.
 */
package kd.hr.hom.business.application.impl.hrcs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.common.enums.ActivityStatusEnum;

public class HomToHrcsAppServiceImpl implements IHomToHrcsAppService {

    private static final HRBaseServiceHelper ACTIVITY_BODY_HELPER = new HRBaseServiceHelper("hom_activeinfobody");

    private static final HRBaseServiceHelper ACTIVITY_INS_HELPER = new HRBaseServiceHelper("hrcs_activityins");

    /** 协作活动实例的操作记录 */
    private static final HRBaseServiceHelper ASSIGN_RECORD_HELPER = new HRBaseServiceHelper("hrcs_actassignrec");

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    /** 操作记录的类型：分配、转交、同意 */
    private static final String ASSIGN_TYPE_ASSIGN = "assign";
    private static final String ASSIGN_TYPE_TRANSFER = "transfer";
    private static final String ASSIGN_TYPE_CONSENT = "consent";

    /**
     * 入职单协作活动中未完成、未终止的任务实例置为已终止
     */
    @Override
    public Map<String, Object> terminateOrDeleteTask(List<Long> onbrdIds) {
        // Reads the bodies of all given bills; their activityins ids collect the instances to
        // check.
        DynamicObject[] bodies = ACTIVITY_BODY_HELPER.query("id,onbrdid,activityins",
                new QFilter[]{new QFilter("onbrdid", "in", onbrdIds)});
        List<Long> insIds = new ArrayList<>(bodies.length);
        for (DynamicObject body : bodies) {
            insIds.add(body.getLong("activityins"));
        }
        // Only instances not yet completed or terminated are loaded and set to terminated, so
        // calling again changes nothing more.
        QFilter unfinished = new QFilter("id", "in", insIds).and("taskstatus", "not in",
                new String[]{ActivityStatusEnum.COMPLETED.getValue(), ActivityStatusEnum.TERMINATED.getValue()});
        DynamicObject[] activityIns = ACTIVITY_INS_HELPER.query("id,taskstatus", unfinished.toArray());
        for (DynamicObject ins : activityIns) {
            ins.set("taskstatus", ActivityStatusEnum.TERMINATED.getValue());
        }
        ACTIVITY_INS_HELPER.update(activityIns);
        Map<String, Object> result = new HashMap<>(2);
        // success is the text "true" on every return path, and no message is set.
        result.put("success", Boolean.TRUE.toString());
        return result;
    }

    @Override
    public void dealTransfer(List<Long> activityBodyIds, Long userId, String remark) {
        DynamicObject[] activityIns = getActivityInsOfBodies(activityBodyIds);
        for (DynamicObject ins : activityIns) {
            // Each instance's handlers are replaced by a one-user collection, built anew per
            // instance; task status stays as it was.
            ins.set("handlers", buildHandlers(Collections.singletonList(userId)));
        }
        ACTIVITY_INS_HELPER.update(activityIns);
        // Records are written after the update, so each one copies the instance's new handlers.
        saveAssignRecords(activityIns, ASSIGN_TYPE_TRANSFER, remark);
    }

    @Override
    public void batchAssignTask(List<Long> activityBodyIds, List<Long> userIds, String remark) {
        // 与转交一样，未选择人员时抛出异常，不做任何更新
        userIds.get(0);
        DynamicObject[] activityIns = getActivityInsOfBodies(activityBodyIds);
        for (DynamicObject ins : activityIns) {
            ins.set("handlers", buildHandlers(userIds));
            // Handlers are replaced on every instance, but only those waiting for assignment move
            // to processing; others keep their status.
            if (ActivityStatusEnum.TOASSIGN.getValue().equals(ins.getString("taskstatus"))) {
                ins.set("taskstatus", ActivityStatusEnum.PROCESSING.getValue());
            }
        }
        ACTIVITY_INS_HELPER.update(activityIns);
        saveAssignRecords(activityIns, ASSIGN_TYPE_ASSIGN, remark);
    }

    @Override
    public DynamicObject getActivityInsById(String properties, long activityInsId) {
        return ACTIVITY_INS_HELPER.queryOne(properties, new QFilter("id", "=", activityInsId));
    }

    @Override
    public void consentTask(List<Long> activityBodyIds) {
        List<DynamicObject> processing = new ArrayList<>();
        Date now = new Date();
        for (DynamicObject ins : getActivityInsOfBodies(activityBodyIds)) {
            // 只有处理中的任务可以同意
            if (ActivityStatusEnum.PROCESSING.getValue().equals(ins.getString("taskstatus"))) {
                ins.set("taskstatus", ActivityStatusEnum.COMPLETED.getValue());
                ins.set("handletime", now);
                processing.add(ins);
            }
        }
        // Only instances that changed are updated and recorded; when none was processing, both
        // calls get an empty array. The consent record's remark is null.
        DynamicObject[] consented = processing.toArray(new DynamicObject[0]);
        ACTIVITY_INS_HELPER.update(consented);
        saveAssignRecords(consented, ASSIGN_TYPE_CONSENT, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject onbrdBill, String properties) {
        // Forwards the entity hom_onbrdinfo and the bill id to the hrcs service and casts the
        // returned object to a map without checking.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "getActivitySchemeFromWorkflow", new Object[]{"hom_onbrdinfo", onbrdBill.getLong("id")});
    }

    /**
     * 协作活动（hom_activeinfobody）对应的活动实例
     */
    private DynamicObject[] getActivityInsOfBodies(List<Long> activityBodyIds) {
        // Body ids not found are skipped, e.g. two ids with one missing give one instance; the in
        // filter returns each instance once, even if two bodies name it.
        DynamicObject[] bodies = ACTIVITY_BODY_HELPER.query("id,activityins",
                new QFilter[]{new QFilter("id", "in", activityBodyIds)});
        List<Long> insIds = new ArrayList<>(bodies.length);
        for (DynamicObject body : bodies) {
            insIds.add(body.getLong("activityins"));
        }
        return ACTIVITY_INS_HELPER.query("id,handlers,taskstatus,handletime", new QFilter[]{new QFilter("id", "in", insIds)});
    }

    /**
     * 多选基础资料（人员）的值：每行 fbasedataid 为人员，fbasedataid_id 为人员 id
     */
    private MulBasedataDynamicObjectCollection buildHandlers(List<Long> userIds) {
        MulBasedataDynamicObjectCollection handlers = new MulBasedataDynamicObjectCollection();
        for (Long userId : userIds) {
            DynamicObject handler = handlers.addNew();
            // Each row holds the user read from bos_user (id, name, number) in fbasedataid and the
            // user id in fbasedataid_id.
            handler.set("fbasedataid", USER_HELPER.queryOne("id,name,number", new QFilter("id", "=", userId)));
            handler.set("fbasedataid_id", userId);
        }
        return handlers;
    }

    private void saveAssignRecords(DynamicObject[] activityIns, String assignType, String remark) {
        // The creator is the current request's user, read once and shared by all records, which
        // also share one creation time.
        DynamicObject creator = USER_HELPER.queryOne("id,name,number,picturefield",
                new QFilter("id", "=", RequestContext.get().getCurrUserId()));
        Date now = new Date();
        List<DynamicObject> records = new ArrayList<>(activityIns.length);
        for (DynamicObject ins : activityIns) {
            DynamicObject record = ASSIGN_RECORD_HELPER.generateEmptyDynamicObject();
            record.set("activityins", ins);
            record.set("creator", creator);
            record.set("assigntype", assignType);
            record.set("createtime", now);
            record.set("auditmessage", remark);
            // Takes the instance's handlers as they stand after the change made by the caller.
            record.set("mulhandler", ins.getDynamicObjectCollection("handlers"));
            records.add(record);
        }
        // All records are saved in one call; the array is empty when no instance changed.
        ASSIGN_RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
    }
}
