// Stand-in for the low-code platform: which plug-in hears the answer to a confirm box.
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }
}
