// Stand-in for the low-code platform: the provider of a list's rows. getData reads the list's
// entity from the store under the list's filters and hands back rows of a type of their own, so a
// subclass may add properties (with defaults) to the rows before it sets their values. Each row
// carries its 1-based sequence number in the list (fseq).
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class ListDataProvider {
    private String entityName;
    private List<QFilter> qFilters = List.of();
    private String orderBy;

    /** The list hands its entity, filters and order to the provider before it asks for rows. */
    public void setQueryInfo(String entityName, List<QFilter> qFilters, String orderBy) {
        this.entityName = entityName;
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    /** Rows from start on, at most limit of them (a limit below 1 means all). */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> stored = Store.load(entityName, qFilters.toArray(new QFilter[0]), orderBy, -1);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        int end = limit < 1 ? stored.size() : Math.min(stored.size(), start + limit);
        for (int i = start; i < end; i++) {
            DynamicObject row = new DynamicObject(rowType);
            stored.get(i).getValues().forEach(row::set);
            row.set("fseq", i + 1);
            rows.add(row);
        }
        return rows;
    }
}
