// Stand-in for the low-code platform's coding rules: numbers for new objects of an entity, the
// day's date and a running number per entity (one counter per JVM).
package kd.bos.servicehelper.coderule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    public static List<String> getNumbers(String entityNumber, List<DynamicObject> objects) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        AtomicLong counter = COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong());
        List<String> numbers = new ArrayList<>(objects.size());
        objects.forEach(obj -> numbers.add(day + String.format("%06d", counter.incrementAndGet())));
        return numbers;
    }
}
