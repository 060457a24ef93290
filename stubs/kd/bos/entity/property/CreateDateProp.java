// Stand-in for the low-code platform: the creation-date field of an entity.
package kd.bos.entity.property;

public class CreateDateProp extends DateProp {
}
