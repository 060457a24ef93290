// Stand-in for the low-code platform's form metadata: a button of an advanced container's toolbar,
// running an operation.
package kd.bos.metadata.form.container;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class AdvConBarItemAp extends ControlAp<Control> {

    public void setOperationKey(String operationKey) {
        properties.put("operationKey", operationKey);
    }

    @Override
    protected String getType() {
        return "advconbaritem";
    }
}
