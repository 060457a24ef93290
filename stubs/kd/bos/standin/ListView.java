// Stand-in for the low-code platform's form engine: an open list of an entity's rows, with the
// rows a user selected. Operations run on the selected rows.
package kd.bos.standin;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private int refreshCount;

    ListView(FormShowParameter parameter, FormView parent, FormRegistry.FormConfig config) {
        super(parameter, parent, config);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    public String getBillFormId() {
        FormShowParameter parameter = getFormShowParameter();
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId == null ? config.entity : billFormId;
    }

    public void refresh() {
        refreshCount++;
    }

    @Override
    protected void runPlatformOperation(String operateKey, OperationResult result) {
        if ("refresh".equals(operateKey)) {
            refresh();
        } else if ("delete".equals(operateKey)) {
            Store.delete(config.entity, new QFilter[]{new QFilter("id", "in", selectedRows.getPrimaryKeyValues())});
            result.getSuccessPkIds().addAll(Arrays.asList(selectedRows.getPrimaryKeyValues()));
        }
    }

    // ---- what a person does on the list, and what it shows ----

    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    public List<DynamicObject> getRows() {
        FormShowParameter parameter = getFormShowParameter();
        List<QFilter> filters = parameter instanceof ListShowParameter
                ? ((ListShowParameter) parameter).getListFilterParameter().getQFilters() : List.of();
        return Store.load(config.entity, filters.toArray(new QFilter[0]), null, -1);
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
