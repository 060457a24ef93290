// Stand-in for the low-code platform: a tab control; selecting a page (by a user or activeTab)
// reaches the tab-select listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.standin.FormView;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** The key of the page selected, or null when none was selected since the form opened. */
    public String getCurrentTab() {
        return (String) ((FormView) getView()).getControlValue(getKey());
    }

    public void activeTab(String tabKey) {
        ((FormView) getView()).putControlValue(getKey(), tabKey);
        TabSelectEvent event = new TabSelectEvent(this, tabKey);
        new ArrayList<>(listeners).forEach(listener -> listener.tabSelected(event));
    }
}
