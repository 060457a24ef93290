// Stand-in for the low-code platform: the base of form data models, with the entry batch work.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.standin.Store;

public abstract class AbstractFormDataModel implements IDataModel {

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    /** Adds one row of the entry's row type for each row of the setter, with its values (a basedata field's id gives its object). */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        values.getRows().forEach(rowValues -> {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            rowValues.forEach((name, value) -> {
                Object field = rows.getDynamicObjectType().getProperties().get(name);
                row.set(name, field instanceof BasedataProp ? Store.loadOne(((BasedataProp) field).getBaseEntityId(), value) : value);
            });
            rows.add(row);
        });
    }
}
