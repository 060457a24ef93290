// Stand-in for the low-code platform: before a list makes the provider of its rows; a plug-in may
// hand it its own provider.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private ListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    public ListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
