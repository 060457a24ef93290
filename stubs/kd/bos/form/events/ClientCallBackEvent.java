// Stand-in for the low-code platform: the client called the form back under a name.
package kd.bos.form.events;

import java.util.EventObject;

public class ClientCallBackEvent extends EventObject {
    private final String name;

    public ClientCallBackEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
