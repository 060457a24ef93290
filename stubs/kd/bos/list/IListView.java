// Stand-in for the low-code platform: an open list, as plug-ins see it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    Object getFocusRowPkId();

    String getBillFormId();

    void refresh();
}
