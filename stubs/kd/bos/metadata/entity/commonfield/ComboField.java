// Stand-in for the low-code platform's entity metadata: a combo (drop-down) field with its items.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComboField extends Field<Object> {
    private List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
        Map<String, String> values = new LinkedHashMap<>();
        items.forEach(item -> values.put(item.getValue(), item.getCaption() == null ? null : item.getCaption().getLocaleValue()));
        properties.put("items", values);
    }
}
