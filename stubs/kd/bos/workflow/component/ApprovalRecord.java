// Stand-in for the low-code platform's workflow: the approval-record control of a bill. It shows
// the workflow's approval records (store entity wf_approvalrecord) of its business key, which is
// the bill's id unless a plug-in points it elsewhere.
package kd.bos.workflow.component;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class ApprovalRecord extends Control {
    private String businessKey;

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getBusinessKey() {
        return businessKey != null ? businessKey : String.valueOf(getView().getModel().getDataEntity().getPkValue());
    }

    /** What the control shows: the records of its business key, oldest first. */
    public List<DynamicObject> getRecords() {
        return Store.load("wf_approvalrecord", new QFilter[]{new QFilter("businesskey", "=", getBusinessKey())}, "createtime", -1);
    }
}
