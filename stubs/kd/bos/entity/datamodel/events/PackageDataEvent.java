// Stand-in for the low-code platform: a list row's cell is being packed for the client.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {
    public PackageDataEvent(Object source) {
        super(source);
    }
}
