// Stand-in for the low-code platform: before a form closes; a plug-in may keep it open.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
