// Stand-in for the low-code platform's import framework: the basedata of a reference column was
// looked up.
package kd.hrmp.hies.entry.common.plugin.impt;

public class AfterQueryRefBdEventArgs {
    private final String fieldId;

    public AfterQueryRefBdEventArgs(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldId() {
        return fieldId;
    }
}
