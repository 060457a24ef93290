// Stand-in for the low-code platform: one column of a list's filter panel, with its default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterColumn {
    private final String fieldName;
    private final List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** One default value; null clears the default. */
    public void setDefaultValue(String value) {
        defaultValues.clear();
        if (value != null) {
            defaultValues.add(value);
        }
    }

    public void setDefaultValues(Object... values) {
        defaultValues.clear();
        defaultValues.addAll(Arrays.asList(values));
    }

    /** What the filter panel shows as preset for this column. */
    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
