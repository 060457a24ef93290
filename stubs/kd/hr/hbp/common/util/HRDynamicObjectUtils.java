// Stand-in for the low-code platform's HR data-object helper.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Copies the source's values into the target, all but the primary key. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValues().forEach((name, value) -> {
            if (!"id".equals(name)) {
                target.set(name, value);
            }
        });
    }
}
