// Stand-in for the low-code platform: which plug-in hears that a child form closed, and under what id.
package kd.bos.form;

public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
