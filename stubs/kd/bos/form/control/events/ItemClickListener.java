// Stand-in for the low-code platform: hears clicks on toolbar items.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void beforeItemClick(BeforeItemClickEvent evt) {
    }

    default void itemClick(ItemClickEvent evt) {
    }
}
