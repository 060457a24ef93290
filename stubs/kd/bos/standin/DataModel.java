// Stand-in for the low-code platform: the data model of a view over one data object. A change of
// value reaches the view's plug-ins as propertyChanged; a basedata field given an id holds the
// basedata object from the store, given several ids (a multi-select one) a row for each. A plug-in
// may give the data a type of its own (getEntityType), whose entries have rows of their own types.
package kd.bos.standin;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;

public class DataModel extends AbstractFormDataModel {
    private final FormView view;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private final Set<String> changedFields = new LinkedHashSet<>();
    private boolean initializing;
    private final Map<String, Integer> entryCurrentRows = new HashMap<>();
    /** The type a plug-in gave the form's data (getEntityType), or null for the entity's own. */
    private MainEntityType entityType;

    protected DataModel(FormView view) {
        this.view = view;
    }

    void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    void load(DynamicObject object) {
        dataEntity = object;
        setDataChanged(false);
    }

    /**
     * New data starts with the registry's default values of its fields. The rows of an entry whose
     * grid the registry names have the fields that the layout places in the grid.
     */
    public void createNewData() {
        load(entityType != null ? new DynamicObject(entityType) : Store.newObject(view.getEntityId()));
        view.config.defaults.forEach(dataEntity::set);
        view.config.controls.forEach((key, controlClass) -> {
            if (EntryGrid.class.getName().equals(controlClass)) {
                DynamicObjectType rowType = new DynamicObjectType(key);
                view.config.items.getOrDefault(key, List.of()).forEach(field -> rowType.addProperty(gridField(field)));
                dataEntity.set(key, new DynamicObjectCollection(rowType, dataEntity));
            }
        });
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public void setValue(String name, Object value) {
        String baseEntity = view.config.basedata.get(name);
        if (baseEntity == null) {
            baseEntity = baseEntityOf(dataEntity.getDataEntityType(), name);
        }
        if (baseEntity != null && value != null && !(value instanceof DynamicObject)) {
            value = value instanceof Object[] ? mulBasedata(baseEntity, (Object[]) value) : Store.loadOne(baseEntity, value);
        }
        Object oldValue = dataEntity.get(name);
        if (QFilter.same(oldValue, value)) {
            return;
        }
        dataEntity.set(name, value);
        dataChanged = true;
        changedFields.add(name);
        PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(name), new ChangeData[]{new ChangeData(0, oldValue, value)});
        if (!initializing) {
            view.plugins.forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    /** A multi-select basedata field given ids: one row per object (fbasedataid, fbasedataid_id). */
    private static MulBasedataDynamicObjectCollection mulBasedata(String baseEntity, Object[] ids) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        for (Object id : ids) {
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", Store.loadOne(baseEntity, id));
            row.set("fbasedataid_id", id);
        }
        return rows;
    }

    /** Sets a field of an entry's row: the entry is the one whose rows have the field. */
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject row = getEntryEntity(entryOf(name)).get(rowIndex);
        String baseEntity = baseEntityOf(row.getDataEntityType(), name);
        if (baseEntity != null && value != null && !(value instanceof DynamicObject)) {
            value = Store.loadOne(baseEntity, value);
        }
        Object oldValue = row.get(name);
        if (QFilter.same(oldValue, value)) {
            return;
        }
        row.set(name, value);
        dataChanged = true;
        changedFields.add(name);
        PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(name), new ChangeData[]{new ChangeData(rowIndex, oldValue, value)});
        if (!initializing) {
            view.plugins.forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    /** The entry whose rows have the field: as the registry names it, else by the entries' row types. */
    private String entryOf(String field) {
        if (view.config.entryfields.containsKey(field)) {
            return view.config.entryfields.get(field);
        }
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) property)
                    .getDynamicCollectionItemPropertyType().getProperties().containsKey(field)) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException("no entry has the field " + field);
    }

    /** A grid column that the registry names as basedata refers to its basedata entity. */
    private DynamicProperty gridField(String field) {
        if (!view.config.basedata.containsKey(field)) {
            return new DynamicProperty(field);
        }
        BasedataProp property = new BasedataProp();
        property.setName(field);
        property.setBaseEntityId(view.config.basedata.get(field));
        return property;
    }

    /** Adds empty rows to an entry: their indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    /** The type of the form's data. */
    public MainEntityType getDataEntityType() {
        DynamicObjectType type = dataEntity.getDataEntityType();
        return type instanceof MainEntityType ? (MainEntityType) type : Store.type(view.getEntityId());
    }

    /** A field of the form's data or of one of its entries; null when there is none. */
    public IDataEntityProperty getProperty(String name) {
        IDataEntityProperty property = dataEntity.getDataEntityType().getProperties().get(name);
        for (IDataEntityProperty entry : dataEntity.getDataEntityType().getProperties()) {
            if (property == null && entry instanceof DynamicCollectionProperty) {
                property = ((DynamicCollectionProperty) entry).getDynamicCollectionItemPropertyType().getProperties().get(name);
            }
        }
        return property;
    }

    /** The model keeps no caches apart from its data. */
    public void updateCache() {
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntries is ignored here and the same object is always returned; the platform's model,
     * given true, returns the data with all of its entry rows loaded.
     */
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changedFields.clear();
        }
    }

    public String getChangeDesc() {
        return String.join(",", changedFields);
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
