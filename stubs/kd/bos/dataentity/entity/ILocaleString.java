// Stand-in for the low-code platform: a text in the current language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
