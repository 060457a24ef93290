// Stand-in for the low-code platform: the editor of a field of the form's data.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
