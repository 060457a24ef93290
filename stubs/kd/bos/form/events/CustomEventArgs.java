// Stand-in for the low-code platform: an event sent by a custom control from the client.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {
    private final String key;
    private final Object eventArgs;

    public CustomEventArgs(Object source, String key, Object eventArgs) {
        super(source);
        this.key = key;
        this.eventArgs = eventArgs;
    }

    public String getKey() {
        return key;
    }

    public Object getEventArgs() {
        return eventArgs;
    }
}
