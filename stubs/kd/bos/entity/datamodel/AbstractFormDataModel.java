// Stand-in for the low-code platform: the base of form data models, with the entry batch work.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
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
                String baseEntity = baseEntityOf(rows.getDynamicObjectType(), name);
                row.set(name, baseEntity == null ? value : Store.loadOne(baseEntity, value));
            });
            rows.add(row);
        });
    }

    /** The basedata entity a field of the type refers to; null when it is no basedata field. */
    protected static String baseEntityOf(DynamicObjectType type, String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        return property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null;
    }
}
