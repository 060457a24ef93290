// Stand-in for the low-code platform: the modification-date field of an entity.
package kd.bos.entity.property;

public class ModifyDateProp extends DateProp {
}
