// Stand-in for the low-code platform: the base of form data models, with the entry batch work.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    /** Adds one row of the entry's row type for each row of the setter, with its values. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        values.getRows().forEach(rowValues -> {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            rowValues.forEach(row::set);
            rows.add(row);
        });
    }
}
