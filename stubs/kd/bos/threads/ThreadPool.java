// Stand-in for the low-code platform's thread pool: a task runs on a worker thread, outside the
// request that handed it over, so the request does not wait for it.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(String poolName, int maxSize) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(maxSize, maxSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, poolName + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public void execute(Runnable task, RequestContext context) {
        // The context is ignored here, while the platform runs the task under it.
        executor.execute(task);
    }
}
