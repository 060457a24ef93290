// Stand-in for the low-code platform: an image control; its url is what the view shows.
package kd.bos.form.control;

import kd.bos.standin.FormView;

public class Image extends Control {
    public void setUrl(String url) {
        ((FormView) getView()).putControlValue(getKey(), url);
    }
}
