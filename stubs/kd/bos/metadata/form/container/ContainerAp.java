// Stand-in for the low-code platform's form metadata: a layout element that holds others; its
// metadata lists the items' metadata in order.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public abstract class ContainerAp<T> extends ControlAp<T> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }

    @Override
    public Control buildRuntimeControl() {
        Control control = super.buildRuntimeControl();
        items.forEach(item -> ((Container) control).getItems().add(item.buildRuntimeControl()));
        return control;
    }

    @Override
    protected Control createRuntimeControl() {
        return new Container();
    }
}
