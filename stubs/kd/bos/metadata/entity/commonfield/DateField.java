// Stand-in for the low-code platform's entity metadata: a date field.
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field<Object> {
}
