// Stand-in for the low-code platform: before a click on a toolbar item is handled; a listener may
// cancel it.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey) {
        super(source, itemKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
