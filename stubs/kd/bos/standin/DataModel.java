// Stand-in for the low-code platform: the data model of a view over one data object. A change of
// value reaches the view's plug-ins as propertyChanged; a basedata field given an id holds the
// basedata object from the store.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;

public class DataModel implements IDataModel {
    private final FormView view;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private boolean initializing;
    private final Map<String, Integer> entryCurrentRows = new HashMap<>();

    protected DataModel(FormView view) {
        this.view = view;
    }

    void load(DynamicObject object) {
        dataEntity = object;
        dataChanged = false;
    }

    /** New data starts with the registry's default values of its fields. */
    public void createNewData() {
        load(Store.newObject(view.getEntityId()));
        view.config.defaults.forEach(dataEntity::set);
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
        if (!initializing) {
            view.plugins.forEach(plugin -> plugin.propertyChanged(args));
        }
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

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex);
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return entryCurrentRows.getOrDefault(entryKey, -1);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        entryCurrentRows.put(entryKey, rowIndex);
    }

    public void setItemValueByID(IDataEntityProperty property, DynamicObject row, Object pk) {
        String baseEntity = view.config.basedata.get(property.getName());
        row.set(property.getName(), baseEntity == null ? pk : Store.loadOne(baseEntity, pk));
        dataChanged = true;
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }
}
