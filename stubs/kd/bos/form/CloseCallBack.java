// Stand-in for the low-code platform: which plug-in hears that a child form closed, and under what id.
package kd.bos.form;

public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String className;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.className = null;
        this.actionId = actionId;
    }

    /** The parent form's plug-in of this class hears it (for openers that have no plug-in at hand). */
    public CloseCallBack(String className, String actionId) {
        this.plugin = null;
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
