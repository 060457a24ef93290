// Stand-in for the low-code platform: a list's filter panel is being set up; plug-ins may change
// the preset values of its common filter columns.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> commonFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    /** The common filter column of a field, or null when the panel has none. */
    public FilterColumn getFilterColumn(String fieldName) {
        return commonFilterColumns.stream().filter(c -> c.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }
}
