// Stand-in for the low-code platform: a toolbar; a click on one of its items reaches the item-click
// listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    /** A user's click on an item of the toolbar. */
    public void itemClick(String itemKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        new ArrayList<>(itemClickListeners).forEach(listener -> listener.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent event = new ItemClickEvent(this, itemKey);
        new ArrayList<>(itemClickListeners).forEach(listener -> listener.itemClick(event));
    }
}
