// Stand-in for the low-code platform: a text field of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
}
