// Stand-in for the low-code platform: a list's hyperlink click as the list plug-ins see it; a
// plug-in that cancels it stops the list from opening the row's bill.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final HyperLinkClickEvent hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
