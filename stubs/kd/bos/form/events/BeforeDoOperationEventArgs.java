// Stand-in for the low-code platform: before an operation runs; a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.AbstractOperate;

public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(AbstractOperate source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
