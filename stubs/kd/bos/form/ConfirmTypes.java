// Stand-in for the low-code platform: the kind of a confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
