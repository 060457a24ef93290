// Stand-in for the low-code platform: the answer to a confirm box.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;
    private final MessageBoxResult result;
    private final String customValue;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customValue) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
        this.customValue = customValue;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    public String getResultValue() {
        return result.name().toLowerCase();
    }

    public String getCustomVaule() {
        return customValue;
    }
}
