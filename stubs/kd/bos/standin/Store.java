// Stand-in for the low-code platform's database of business objects: one in-memory store per JVM,
// keyed by entity number. Objects are copied in on save and out on load; a saved object is merged
// into the stored one, so a partly loaded object updates only the properties it holds. An entity
// that the form registry maps to another (as a derived entity to its base) shares that one's table.
// The rows of an entry can be loaded by their id ("entity.entry"), as the platform keeps an entry in
// a table of its own; an entity the registry maps to an entry reads its rows, each referring to its
// object under the registry's parent field.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private Store() {
    }

    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, Metadata::newType);
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    /** A copy of every table, to put back when a transaction is rolled back. */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new ConcurrentHashMap<>();
        TABLES.forEach((entity, table) -> {
            Map<Object, DynamicObject> rows = new LinkedHashMap<>();
            table.forEach((k, v) -> rows.put(k, copy(v)));
            copy.put(entity, rows);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, Map<Object, DynamicObject>>) snapshot);
    }

    /** Empties every table: each test starts from nothing. */
    public static void clear() {
        TABLES.clear();
    }

    private static synchronized Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(FormRegistry.entityOf(entity), k -> new LinkedHashMap<>());
    }

    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : stored(entity)) {
            DynamicObject now = copyOut(stored);
            if (QFilter.testAll(filters, now)) {
                rows.add(now);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        return top > 0 && rows.size() > top ? new ArrayList<>(rows.subList(0, top)) : rows;
    }

    /** The stored objects of an entity; of one kept in an entry ("x.entry"), the entry's rows, each referring to its object. */
    private static List<DynamicObject> stored(String entity) {
        String kept = FormRegistry.entityOf(entity);
        int dot = kept.indexOf('.');
        if (dot < 0) {
            return new ArrayList<>(table(entity).values());
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject object : table(kept.substring(0, dot)).values()) {
            if (object.get(kept.substring(dot + 1)) instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) object.get(kept.substring(dot + 1))) {
                    DynamicObject linked = copy(row);
                    linked.set(FormRegistry.get(entity).parent, object);
                    rows.add(linked);
                }
            }
        }
        return rows;
    }

    public static synchronized DynamicObject loadOne(String entity, Object pk) {
        int dot = entity.indexOf('.');
        if (dot > 0) {
            // "entity.entry": a row of an entry, found by its id among the entity's objects
            for (DynamicObject stored : table(entity.substring(0, dot)).values()) {
                Object rows = stored.get(entity.substring(dot + 1));
                if (rows instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) rows) {
                        if (pk != null && key(pk).equals(key(row.getPkValue()))) {
                            return copyOut(row);
                        }
                    }
                }
            }
            return null;
        }
        DynamicObject stored = pk == null ? null : table(entity).get(key(pk));
        return stored == null ? null : copyOut(stored);
    }

    public static synchronized Object[] save(DynamicObject... objects) {
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            DynamicObject obj = objects[i];
            String entity = obj.getDataEntityType().getName();
            assignIds(obj, entity);
            Map<Object, DynamicObject> table = table(entity);
            Object key = key(obj.getPkValue());
            DynamicObject stored = table.get(key);
            if (stored == null) {
                stored = new DynamicObject(type(entity));
                table.put(key, stored);
            }
            for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
                stored.set(e.getKey(), copy(e.getValue()));
            }
            ids[i] = obj.getPkValue();
        }
        return ids;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Object> keys = new ArrayList<>();
        table(entity).forEach((k, v) -> {
            if (QFilter.testAll(filters, copyOut(v))) {
                keys.add(k);
            }
        });
        keys.forEach(table(entity)::remove);
        return keys.size();
    }

    private static void assignIds(DynamicObject obj, String entity) {
        if (isNew(obj)) {
            obj.set("id", ORM.create().genLongId(entity));
        }
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row, entity);
                }
            }
        }
    }

    private static boolean isNew(DynamicObject obj) {
        Object id = obj.getPkValue();
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0) || "".equals(id);
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk instanceof String && ((String) pk).matches("\\d+") ? (Object) Long.valueOf((String) pk) : pk;
    }

    /** A copy for a reader: references to stored objects show the stored object as it is now. */
    private static DynamicObject copyOut(DynamicObject stored) {
        DynamicObject copy = new DynamicObject(stored.getDataEntityType());
        for (Map.Entry<String, Object> e : stored.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                Map<Object, DynamicObject> refTable = TABLES.get(FormRegistry.entityOf(ref.getDataEntityType().getName()));
                DynamicObject now = refTable == null ? null : refTable.get(key(ref.getPkValue()));
                v = now != null && now != stored ? now : v;
            }
            copy.getValues().put(e.getKey(), copy(v));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection target = ((DynamicObjectCollection) value).newEmpty();
            ((DynamicObjectCollection) value).forEach(row -> target.add(copy(row)));
            return (T) target;
        }
        if (value instanceof DynamicObject) {
            DynamicObject src = (DynamicObject) value;
            DynamicObject dst = new DynamicObject(src.getDataEntityType());
            src.getValues().forEach((k, v) -> dst.getValues().put(k, copy(v)));
            return (T) dst;
        }
        return value;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }
}
