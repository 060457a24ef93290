// Stand-in for the low-code platform: after an operation ran.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.AbstractOperate;

public class AfterDoOperationEventArgs extends EventObject {
    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(AbstractOperate source, OperationResult operationResult) {
        super(source);
        this.operationResult = operationResult;
    }

    public String getOperateKey() {
        return ((AbstractOperate) getSource()).getOperateKey();
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
