// Stand-in for the low-code platform: a control that holds other controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();
    private final List<Map<String, Object>> addedControls = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    /** Adds controls to the container on the client, from their metadata. */
    public void addControls(List<Map<String, Object>> controls) {
        addedControls.addAll(controls);
    }

    /** The metadata of the controls added at run time, in order. */
    public List<Map<String, Object>> getAddedControls() {
        return addedControls;
    }
}
