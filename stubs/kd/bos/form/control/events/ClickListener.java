// Stand-in for the low-code platform: hears clicks on a control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void beforeClick(BeforeClickEvent evt) {
    }

    default void click(EventObject evt) {
    }
}
