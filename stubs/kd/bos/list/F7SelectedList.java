// Stand-in for the low-code platform: the panel of a list picker (F7) that shows the rows picked so
// far, by the names set on the list's selected rows.
package kd.bos.list;

import kd.bos.form.control.Control;

public class F7SelectedList extends Control {
}
