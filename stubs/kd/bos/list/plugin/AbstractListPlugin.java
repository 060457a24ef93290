// Stand-in for the low-code platform: the list plug-in base.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements ListRowClickListener {
    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent event) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    public void listRowClick(ListRowClickEvent evt) {
    }
}
