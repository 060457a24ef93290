// Stand-in for the HR collaboration application's activity service (another HR application): the
// operation records of activity instances (store entity hrcs_actassignrec: activityins, creator,
// assigntype, createtime, auditmessage, mulhandler), as filtered, ordered and cut to the first rows;
// the activity scheme of a bill's workflow: a bill whose process runs (wf_processinstance) has the
// enabled scheme of its entity (hrcs_activityscheme: entitynumber, enable, actschemeentry rows with
// activity and paramconfig rows of paramnumber and paramvalue).
package kd.hr.hrcs.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.standin.Store;

public class HRCSActivityService {
    public static final String OP_RECORD = "hrcs_actassignrec";
    public static final String ACTIVITY_SCHEME = "hrcs_activityscheme";

    public Map<String, Object> getActivitySchemeFromWorkflow(String entityNumber, Long businessKey) {
        Map<String, Object> result = new HashMap<>(3);
        boolean running = !Store.load(WorkflowServiceHelper.PROCESS_INSTANCE, new QFilter[]{new QFilter("entitynumber", "=", entityNumber),
                new QFilter("businesskey", "=", String.valueOf(businessKey))}, null, 1).isEmpty();
        List<DynamicObject> schemes = running ? Store.load(ACTIVITY_SCHEME, new QFilter[]{new QFilter("entitynumber", "=", entityNumber),
                new QFilter("enable", "=", "1")}, null, 1) : List.of();
        result.put("success", !schemes.isEmpty());
        result.put("data", schemes.isEmpty() ? null : schemes.get(0));
        result.put("message", running ? (schemes.isEmpty() ? "no activity scheme of " + entityNumber : null) : "no running process");
        return result;
    }

    public DynamicObjectCollection getActivityInsOPRecColl(String selectFields, QFilter filter, String orderBy, int top) {
        return new DynamicObjectCollection(new DynamicObjectType(OP_RECORD), null,
                Store.load(OP_RECORD, new QFilter[]{filter}, orderBy, top));
    }
}
