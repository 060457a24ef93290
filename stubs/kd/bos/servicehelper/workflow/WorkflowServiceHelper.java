// Stand-in for the low-code platform's workflow service: starting a business object's process
// records a running process instance (store entity wf_processinstance) under the object's id as
// business key, with the entity, the user who started it and when.
package kd.bos.servicehelper.workflow;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class WorkflowServiceHelper {
    public static final String PROCESS_INSTANCE = "wf_processinstance";

    public static void startProcess(String entityNumber, Object businessKey) {
        DynamicObject instance = Store.newObject(PROCESS_INSTANCE);
        instance.set("entitynumber", entityNumber);
        instance.set("businesskey", String.valueOf(businessKey));
        instance.set("starter", RequestContext.get().getCurrUserId());
        instance.set("createtime", new Date());
        instance.set("state", "running");
        Store.save(instance);
    }
}
