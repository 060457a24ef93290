// Stand-in for the low-code platform's entity metadata: a text field.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<Object> {
}
