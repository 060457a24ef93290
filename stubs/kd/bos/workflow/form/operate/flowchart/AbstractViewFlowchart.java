// Stand-in for the low-code platform's workflow: shows the flowchart of the process of the bill a
// view holds, in the flowchart form (wf_flowchart), with the bill's process instance; a tip when the
// bill has no process.
package kd.bos.workflow.form.operate.flowchart;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.standin.Store;

public class AbstractViewFlowchart {
    public void showFlowchart(IFormView view) {
        Object pk = view.getModel().getDataEntity().getPkValue();
        List<DynamicObject> instances = Store.load(WorkflowServiceHelper.PROCESS_INSTANCE,
                new QFilter[]{new QFilter("businesskey", "=", String.valueOf(pk))}, null, 1);
        if (instances.isEmpty()) {
            view.showTipNotification("单据没有流程实例。");
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_flowchart");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("processinstanceid", instances.get(0).getPkValue());
        parameter.setCustomParam("businesskey", String.valueOf(pk));
        view.showForm(parameter);
    }
}
