// Stand-in for the low-code platform: hears that a basedata picker is about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
