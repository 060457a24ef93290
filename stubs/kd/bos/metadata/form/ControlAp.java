// Stand-in for the low-code platform's form metadata: a control's layout element. createControl
// gives the control's metadata as the client receives it (type, key and the properties set).
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T> {
    private String id;
    private String key;
    private LocaleString name;
    private Style style;
    /** The layout properties set on the element, by their metadata name. */
    protected final Map<String, Object> properties = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setParentId(String parentId) {
        properties.put("parentid", parentId);
    }

    /** The control type the client draws. */
    protected abstract String getType();

    /** The control this element is at run time (a container with the items' controls). */
    public Control buildRuntimeControl() {
        Control control = createRuntimeControl();
        control.setKey(key);
        return control;
    }

    /** A new control of this element's kind. */
    protected Control createRuntimeControl() {
        return new Control();
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", getType());
        control.put("id", id == null ? key : id);
        control.put("key", key);
        if (name != null) {
            control.put("name", name.getLocaleValue());
        }
        control.putAll(properties);
        if (style != null) {
            control.put("style", style.createStyle());
        }
        return control;
    }
}
