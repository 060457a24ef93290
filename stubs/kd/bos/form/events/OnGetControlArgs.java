// Stand-in for the low-code platform: a plug-in may hand the runtime control for a key.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {
    private final String key;
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
