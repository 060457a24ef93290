// Stand-in for the low-code platform: a vector (icon) control, which can be clicked.
package kd.bos.form.control;

public class Vector extends Control {
}
