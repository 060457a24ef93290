// Stand-in for the low-code platform: a page of a tab control.
package kd.bos.form.container;

public class TabPage extends Container {
}
