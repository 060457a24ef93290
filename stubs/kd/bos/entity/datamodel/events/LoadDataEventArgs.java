// Stand-in for the low-code platform: a bill form loads its stored object into the model.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class LoadDataEventArgs extends EventObject {
    private final DynamicObject dataEntity;

    public LoadDataEventArgs(Object source, DynamicObject dataEntity) {
        super(source);
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
