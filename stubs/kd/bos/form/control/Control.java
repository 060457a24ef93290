// Stand-in for the low-code platform: a control of a form, found by its key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;

public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** A user's click: beforeClick to every listener, then click unless one cancelled. */
    public void click() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.beforeClick(before);
        }
        if (!before.isCancel()) {
            for (ClickListener listener : new ArrayList<>(clickListeners)) {
                listener.click(new EventObject(this));
            }
        }
    }
}
