// Stand-in for the low-code platform: a basedata field's editor; its picker (F7) lists the rows of
// the basedata entity that pass the picker's filters.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class BasedataEdit extends Control {
    private String baseEntityId;
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** A user opens the picker: the rows it lists, or null when a listener cancelled it. */
    public List<DynamicObject> openF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(baseEntityId);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, new DynamicProperty(getKey()), parameter);
        f7Listeners.forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        return Store.load(baseEntityId, filters.toArray(new QFilter[0]), null, -1);
    }
}
