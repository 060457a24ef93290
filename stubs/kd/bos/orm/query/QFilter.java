// Stand-in for the low-code platform's query filter, evaluated in memory against data objects.
// Dotted paths run through references and entry rows (any row may match).
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final boolean valueIsField;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean valueIsField) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        this.valueIsField = valueIsField;
    }

    /** A constant expression ("1=1", "1!=1") or "field op ?" with one parameter. */
    public static QFilter of(String expression, Object... params) {
        String expr = expression.replace(" ", "");
        if ("1=1".equals(expr) || "1!=1".equals(expr)) {
            boolean always = "1=1".equals(expr);
            return new QFilter("1", "=", always) {
                @Override
                boolean testSelf(DynamicObject row) {
                    return always;
                }
            };
        }
        // Only the first field, operator and parameter are read, and any further conditions or
        // parameters are ignored, whereas the platform's QFilter.of parses a whole expression with
        // as many ? parameters as it holds.
        String[] parts = expression.trim().split("\\s+", 3);
        return new QFilter(parts[0], parts[1], params.length > 0 ? params[0] : parts[2]);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            ands.add(other);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            ors.add(other);
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilter f : ands) {
            result = result && f.test(row);
        }
        for (QFilter f : ors) {
            result = result || f.test(row);
        }
        return result;
    }

    boolean testSelf(DynamicObject row) {
        List<Object> found = values(row, property);
        if (found.isEmpty()) {
            found = Collections.singletonList(null);
        }
        for (Object actual : found) {
            if (match(actual, valueIsField ? row.get((String) value) : value)) {
                return true;
            }
        }
        return false;
    }

    private boolean match(Object actual, Object expected) {
        switch (cp) {
            case "=":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case "in":
                return toList(expected).stream().anyMatch(v -> same(actual, v));
            case "not in":
                return toList(expected).stream().noneMatch(v -> same(actual, v));
            case "is null":
                return isNull(actual);
            case "is not null":
                return !isNull(actual);
            case "like":
            case "ftlike":
                // Only % is a wildcard in this stub, and _ matches just itself, while SQL LIKE,
                // which the platform's filters run as, takes _ for any one character.
                return actual != null && String.valueOf(actual).matches(
                        ("\\Q" + String.valueOf(expected).replace("%", "\\E.*\\Q") + "\\E").replace("\\Q\\E", ""));
            case ">":
                return actual != null && compare(actual, expected) > 0;
            case ">=":
                return actual != null && compare(actual, expected) >= 0;
            case "<":
                return actual != null && compare(actual, expected) < 0;
            case "<=":
                return actual != null && compare(actual, expected) <= 0;
            default:
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    private static boolean isNull(Object v) {
        return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0);
    }

    /** All values a dotted path reaches from the row, through references and entry rows. */
    public static List<Object> values(Object from, String path) {
        if (from instanceof Collection) {
            List<Object> all = new ArrayList<>();
            for (Object item : (Collection<?>) from) {
                all.addAll(values(item, path));
            }
            return all;
        }
        if (!(from instanceof DynamicObject)) {
            return Collections.emptyList();
        }
        DynamicObject obj = (DynamicObject) from;
        if (obj.getValues().containsKey(path)) {
            Object v = obj.getValues().get(path);
            return v instanceof Collection ? new ArrayList<>((Collection<?>) v) : Collections.singletonList(v);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(obj.get(path));
        }
        return values(obj.get(path.substring(0, dot)), path.substring(dot + 1));
    }

    static List<Object> toList(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
            return list;
        }
        return Collections.singletonList(v);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return asBoolean(a) == asBoolean(b);
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a.toString(), b.toString());
    }

    private static boolean asBoolean(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        String self = property + " " + cp + " " + (value != null && value.getClass().isArray() ? toList(value) : value);
        StringBuilder sb = new StringBuilder(self);
        ands.forEach(f -> sb.append(" AND (").append(f).append(')'));
        ors.forEach(f -> sb.append(" OR (").append(f).append(')'));
        return sb.toString();
    }

}
