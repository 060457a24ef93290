// Stand-in for the low-code platform's entity metadata: a field of an entity, which a field editor
// of the layout shows; createField gives it as the client receives it.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class Field<T> {
    private String id;
    private String key;
    private LocaleString name;
    /** The field's own properties, by their metadata name. */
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

    public Map<String, Object> createField() {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("type", getClass().getSimpleName());
        field.put("key", key);
        if (name != null) {
            field.put("name", name.getLocaleValue());
        }
        field.putAll(properties);
        return field;
    }
}
