// Stand-in for the low-code platform: the list plug-in base.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }
}
