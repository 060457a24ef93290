// Stand-in for the low-code platform: the values of entry rows to be created in one batch, by row
// and field.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
    }

    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(field, value);
    }

    /** The rows' values in order, for the model that creates them. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
