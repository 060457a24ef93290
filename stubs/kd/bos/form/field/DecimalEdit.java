// Stand-in for the low-code platform: the editor of a number field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
