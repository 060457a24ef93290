// Stand-in for the low-code platform: a QR code control; its url and value are what the view shows
// (under the key, and the key + ".value").
package kd.bos.form.control;

import kd.bos.standin.FormView;

public class QRCode extends Control {
    public void setUrl(String url) {
        ((FormView) getView()).putControlValue(getKey(), url);
    }

    public void setValue(Object value) {
        ((FormView) getView()).putControlValue(getKey() + ".value", value);
    }
}
