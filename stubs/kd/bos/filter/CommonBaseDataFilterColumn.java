// Stand-in for the low-code platform: a common filter column on a basedata field (a dotted field
// such as activity.name), whose drop-down offers the combo items set on it.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonBaseDataFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems = new ArrayList<>();

    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
