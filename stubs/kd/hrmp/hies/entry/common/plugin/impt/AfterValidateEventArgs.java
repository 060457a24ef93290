// Stand-in for the low-code platform's import framework: after the rows were checked, with the rows that passed.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;

public class AfterValidateEventArgs {
    private final List<ImportBillData> billDatas;

    public AfterValidateEventArgs(List<ImportBillData> billDatas) {
        this.billDatas = billDatas;
    }

    public List<ImportBillData> getBillDatas() {
        return billDatas;
    }
}
