// Stand-in for the low-code platform: a form's data model over one data object.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value);

    /** Sets a field of an entry's row. */
    void setValue(String name, Object value, int rowIndex);

    MainEntityType getDataEntityType();

    /** A field of the data or of one of its entries; null when there is none. */
    IDataEntityProperty getProperty(String name);

    /** Adds empty rows to an entry: their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int count);

    void updateCache();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    void createNewData();

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    /** What the user changed since the data was loaded: the changed fields. */
    String getChangeDesc();

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** One row of an entry; null for a row index out of range (such as -1). */
    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /** The entry row the user is on; -1 when none. */
    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    /** Sets a row's basedata field to the basedata object of that id (none for 0 or null). */
    void setItemValueByID(IDataEntityProperty property, DynamicObject row, Object pk);

    /** Between beginInit and endInit a set value fires no propertyChanged. */
    void beginInit();

    void endInit();
}
