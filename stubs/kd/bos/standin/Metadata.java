// Stand-in for the low-code platform's entity metadata: src/main/resources/metadata.json holds, per
// entity number, only what the code reads: the combo fields with their items (stored value to
// name), and the typed fields (property class of kd.bos.entity.property, display name, and for a
// basedata field the basedata entity) that the store's type of the entity is made with. An
// entity's type is the store's type of that entity, with those fields registered.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;

public final class Metadata {
    private static final JSONObject ENTITIES = load();

    private Metadata() {
    }

    private static JSONObject load() {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new type of the entity, with its typed fields registered before any value is set. */
    static MainEntityType newType(String entityNumber) {
        MainEntityType type = new MainEntityType(entityNumber);
        JSONObject entity = ENTITIES.getJSONObject(entityNumber);
        JSONObject fields = entity == null ? null : entity.getJSONObject("fields");
        if (fields != null) {
            for (String field : fields.keySet()) {
                JSONObject meta = fields.getJSONObject(field);
                try {
                    DynamicProperty property = (DynamicProperty) Class.forName("kd.bos.entity.property." + meta.getString("type"))
                            .getDeclaredConstructor().newInstance();
                    property.setName(field);
                    property.setDisplayName(new LocaleString(meta.getString("name")));
                    if (property instanceof BasedataProp) {
                        // a basedata field names the basedata entity it refers to ("base")
                        ((BasedataProp) property).setBaseEntityId(meta.getString("base"));
                    }
                    type.addProperty(property);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return type;
    }

    public static synchronized MainEntityType type(String entityNumber) {
        MainEntityType type = Store.type(entityNumber);
        JSONObject entity = ENTITIES.getJSONObject(entityNumber);
        JSONObject combos = entity == null ? null : entity.getJSONObject("combos");
        if (combos != null) {
            for (String field : combos.keySet()) {
                if (type.getProperty(field) instanceof ComboProp) {
                    continue;
                }
                type.getProperties().removeIf(p -> p.getName().equals(field));
                ComboProp combo = new ComboProp();
                combo.setName(field);
                for (Map.Entry<String, Object> item : combos.getJSONObject(field).entrySet()) {
                    ValueMapItem valueMapItem = new ValueMapItem();
                    valueMapItem.setValue(item.getKey());
                    valueMapItem.setName(new LocaleString(String.valueOf(item.getValue())));
                    combo.getComboItems().add(valueMapItem);
                }
                type.addProperty(combo);
            }
        }
        return type;
    }
}
