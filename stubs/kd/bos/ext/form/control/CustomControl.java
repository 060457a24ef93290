// Stand-in for the low-code platform: a custom (client-drawn) control; the data handed to it is what
// the view shows, and its client events come back to the plug-ins as customEvent.
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class CustomControl extends Control {
    public void setData(Map<String, ?> data) {
        ((FormView) getView()).putControlValue(getKey(), data);
    }
}
