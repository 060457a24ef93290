// Stand-in for the low-code platform: hears a click on a list row.
package kd.bos.list.events;

public interface ListRowClickListener {
    void listRowClick(ListRowClickEvent evt);
}
