// Stand-in for the low-code platform: a combo (drop-down) field of an entity, with its items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicSimpleProperty {
    private final List<ValueMapItem> comboItems = new ArrayList<>();
    private boolean dbIgnore;
    private String defValue;

    public ComboProp() {
        super(null, String.class, null);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }
}
