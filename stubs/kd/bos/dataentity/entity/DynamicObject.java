// Stand-in for the low-code platform's data object: map-backed and schemaless; a property exists
// once it is set. A reference property holds the referenced object; dotted paths read through it.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** The raw values, for the stand-in's own store and engine. */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        if (type.getProperties().get(name) instanceof DynamicSimpleProperty) {
            return ((DynamicSimpleProperty) type.getProperties().get(name)).getDefaultValue();
        }
        return null;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name) && get(name.substring(0, dot)) instanceof DynamicObject) {
            ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
            return;
        }
        values.put(name, value);
        if (!type.getProperties().containsKey(name)) {
            type.addProperty(new DynamicSimpleProperty(name, value == null ? Object.class : value.getClass(), null));
        }
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof Long) {
            return new Date((Long) v);
        }
        return (Date) v;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v == null ? null : String.valueOf(v));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null && name.indexOf('.') < 0) {
            // an entry the type declares has rows of the entry's type
            IDataEntityProperty entry = type.getProperties().get(name);
            v = new DynamicObjectCollection(entry instanceof DynamicCollectionProperty
                    ? ((DynamicCollectionProperty) entry).getDynamicCollectionItemPropertyType() : new DynamicObjectType(name), this);
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v == null || String.valueOf(v).trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(String.valueOf(v).trim());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
