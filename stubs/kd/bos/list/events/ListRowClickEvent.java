// Stand-in for the low-code platform: a list row was clicked; the list's selected rows come with it.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListRowClickEvent extends EventObject {
    private final ListSelectedRowCollection listSelectedRowCollection;

    public ListRowClickEvent(Object source, ListSelectedRowCollection listSelectedRowCollection) {
        super(source);
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
}
