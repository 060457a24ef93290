// Stand-in for the low-code platform's temporary file service: a file a user uploads is kept here
// (in memory) under the url the upload hands back, so that services reading the upload (such as
// OCR) can read it.
package kd.bos.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class TempFiles {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();

    private TempFiles() {
    }

    /** Keeps an uploaded file; its url. */
    public static String save(String name, byte[] content) {
        String url = "tempfile/download.do?id=" + SEQ.incrementAndGet() + "&name=" + name;
        FILES.put(url, content.clone());
        return url;
    }

    /** The content of an uploaded file, or null for an unknown url. */
    public static byte[] read(String url) {
        return url == null ? null : FILES.get(url);
    }
}
