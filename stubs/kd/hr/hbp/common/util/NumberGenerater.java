// Stand-in for the low-code platform's HR layer: running numbers, the prefix, the day's date and a
// counter per prefix (one counter per JVM).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NumberGenerater {
    private static final NumberGenerater INSTANCE = new NumberGenerater();
    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    public String generaterNextNumber(Date date, String prefix) {
        long next = counters.computeIfAbsent(prefix, k -> new AtomicLong()).incrementAndGet();
        return prefix + new SimpleDateFormat("yyyyMMdd").format(date) + String.format("%06d", next);
    }
}
