// Stand-in for the low-code platform: a form plug-in, as callbacks address it.
package kd.bos.form;

public interface IFormPlugin {
}
