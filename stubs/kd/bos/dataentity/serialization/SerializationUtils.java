// Stand-in for the low-code platform's serialization: an object (a data object as its values,
// references and entries included) as JSON, or that JSON in Base64; JSON read back, whole numbers
// as Long (as the platform's ids are).
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        return (T) longs(JSON.parseObject(json, type));
    }

    @SuppressWarnings("unchecked")
    private static Object longs(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof Map) {
            ((Map<Object, Object>) value).replaceAll((k, v) -> longs(v));
        }
        return value;
    }

    public static String serializeToBase64(Object obj) {
        return Base64.getEncoder().encodeToString(toJsonString(obj).getBytes(StandardCharsets.UTF_8));
    }

    private static Object plain(Object obj) {
        if (obj instanceof DynamicObject) {
            Map<String, Object> values = new LinkedHashMap<>();
            ((DynamicObject) obj).getValues().forEach((k, v) -> values.put(k, plain(v)));
            return values;
        }
        if (obj instanceof Collection) {
            List<Object> rows = new ArrayList<>();
            ((Collection<?>) obj).forEach(row -> rows.add(plain(row)));
            return rows;
        }
        if (obj instanceof ILocaleString) {
            return ((ILocaleString) obj).getLocaleValue();
        }
        return obj;
    }
}
