// Stand-in for the low-code platform: a form's data model over one data object.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    void createNewData();

    boolean getDataChanged();

    void setDataChanged(boolean changed);
}
