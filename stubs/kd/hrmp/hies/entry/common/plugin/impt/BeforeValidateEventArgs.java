// Stand-in for the low-code platform's import framework: before the rows are checked.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;

public class BeforeValidateEventArgs {
    private final List<ImportBillData> billDatas;

    public BeforeValidateEventArgs(List<ImportBillData> billDatas) {
        this.billDatas = billDatas;
    }

    public List<ImportBillData> getBillDatas() {
        return billDatas;
    }
}
