// Stand-in for the low-code platform: a label; its text is what the view shows.
package kd.bos.form.control;

import kd.bos.standin.FormView;

public class Label extends Control {
    public void setText(String text) {
        ((FormView) getView()).putControlValue(getKey(), text);
    }
}
