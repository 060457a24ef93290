// Stand-in for the low-code platform's import framework: before the rows that passed are written
// into the form's entry; the custom params last until after the write.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeBackFillDataEventArgs {
    private final IFormView formView;
    private final List<ImportBillData> rowData;
    private final Map<String, Object> customParams;

    public BeforeBackFillDataEventArgs(IFormView formView, List<ImportBillData> rowData, Map<String, Object> customParams) {
        this.formView = formView;
        this.rowData = rowData;
        this.customParams = customParams;
    }

    public IFormView getFormView() {
        return formView;
    }

    public List<ImportBillData> getRowData() {
        return rowData;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
