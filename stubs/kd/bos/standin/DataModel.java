// Stand-in for the low-code platform: the data model of a view over one data object. A change of
// value reaches the view's plug-ins as propertyChanged; a basedata field given an id holds the
// basedata object from the store.
package kd.bos.standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;

public class DataModel implements IDataModel {
    private final FormView view;
    private DynamicObject dataEntity;
    private boolean dataChanged;

    DataModel(FormView view) {
        this.view = view;
    }

    void load(DynamicObject object) {
        dataEntity = object;
        dataChanged = false;
    }

    public void createNewData() {
        load(Store.newObject(view.getEntityId()));
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public void setValue(String name, Object value) {
        String baseEntity = view.config.basedata.get(name);
        if (baseEntity != null && value != null && !(value instanceof DynamicObject)) {
            value = Store.loadOne(baseEntity, value);
        }
        Object oldValue = dataEntity.get(name);
        if (QFilter.same(oldValue, value)) {
            return;
        }
        dataEntity.set(name, value);
        dataChanged = true;
        PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(name), new ChangeData[]{new ChangeData(0, oldValue, value)});
        view.plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
