// Stand-in for the low-code platform: before a form's data is made, a plug-in may give the form an
// entity type of its own (e.g. a copy of the original with fields added at run time).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs extends EventObject {
    private final MainEntityType originalEntityType;
    private MainEntityType newEntityType;

    public GetEntityTypeEventArgs(Object source, MainEntityType originalEntityType) {
        super(source);
        this.originalEntityType = originalEntityType;
    }

    public MainEntityType getOriginalEntityType() {
        return originalEntityType;
    }

    public MainEntityType getNewEntityType() {
        return newEntityType;
    }

    public void setNewEntityType(MainEntityType newEntityType) {
        this.newEntityType = newEntityType;
    }
}
