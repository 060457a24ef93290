// Stand-in for the low-code platform: a list export read its rows; plug-ins may fill columns
// before the rows are written out.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent extends EventObject {
    private final DynamicObject[] queryValues;

    public AfterQueryOfExportEvent(Object source, DynamicObject[] queryValues) {
        super(source);
        this.queryValues = queryValues;
    }

    public DynamicObject[] getQueryValues() {
        return queryValues;
    }
}
