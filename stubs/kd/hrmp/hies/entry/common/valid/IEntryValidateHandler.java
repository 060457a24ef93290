// Stand-in for the low-code platform's import framework: a row validator a plug-in sets; a row
// with messages is reported and not written.
package kd.hrmp.hies.entry.common.valid;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;

public interface IEntryValidateHandler {
    /** The messages of the rules the row breaks; empty when it passes. */
    List<String> validate(ImportBillData rowData);
}
