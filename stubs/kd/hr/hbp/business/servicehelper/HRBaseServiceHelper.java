// Stand-in for the low-code platform's HR data helper: reads and writes one entity of the store.
// Loads hand back whole objects (the selected properties are not narrowed).
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.load(entityName, filters, orderBy, top);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        DynamicObject[] rows = query(selectProperties, new QFilter[]{filter}, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public Object[] save(DynamicObject[] objects) {
        return Store.save(objects);
    }

    public void update(DynamicObject[] objects) {
        Store.save(objects);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newObject(entityName);
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryKey) {
        return parent.getDynamicObjectCollection(entryKey);
    }
}
