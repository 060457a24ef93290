// Stand-in for the low-code platform's import framework: before the basedata a reference column
// names is looked up, with the filters of the look-up.
package kd.hrmp.hies.entry.common.plugin.impt;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {
    private final String fieldId;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String fieldId, QFilter[] filters) {
        this.fieldId = fieldId;
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
