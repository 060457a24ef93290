// Stand-in for the low-code platform: a user opens the F7 picker of a filter panel column; plug-ins
// may set the filters of the picked basedata.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {
    private final String fieldName;
    private List<QFilter> qfilters = new ArrayList<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void setQfilters(List<QFilter> qfilters) {
        this.qfilters = qfilters;
    }
}
