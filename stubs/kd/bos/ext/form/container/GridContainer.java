// Stand-in for the low-code platform: the portal's card grid; its layout is what the view shows.
package kd.bos.ext.form.container;

import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class GridContainer extends Control {
    public void setLayout(String layout) {
        ((FormView) getView()).putControlValue(getKey(), layout);
    }
}
