// Stand-in for the low-code platform: before a form opens; a plug-in may cancel the open.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    private boolean cancel;

    public PreOpenFormEventArgs(Object source, FormShowParameter parameter) {
        super(parameter);
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
