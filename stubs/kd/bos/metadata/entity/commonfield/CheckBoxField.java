// Stand-in for the low-code platform's entity metadata: a check box field.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field<Object> {
}
