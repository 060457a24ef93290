// Stand-in for the low-code platform's print engine: one row of a print data source, field name to
// value.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;

public class DataRowSet {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public void put(String name, Field field) {
        fields.put(name, field);
    }

    public Field getField(String name) {
        return fields.get(name);
    }

    public Map<String, Field> getFields() {
        return fields;
    }
}
