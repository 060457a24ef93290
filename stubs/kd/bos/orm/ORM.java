// Stand-in for the low-code platform's ORM: only id generation.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000L);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return NEXT_ID.incrementAndGet();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(entityName);
        }
        return ids;
    }
}
