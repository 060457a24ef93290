// Stand-in for the low-code platform: a search box over some fields.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A user types text and presses enter; the box searches the given fields. */
    public void enter(String text, List<String> fieldNames) {
        SearchEnterEvent event = new SearchEnterEvent(this, text, fieldNames);
        new ArrayList<>(listeners).forEach(listener -> listener.search(event));
    }
}
