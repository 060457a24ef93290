// Stand-in for the low-code platform's thread pools: named pools of worker threads.
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String poolName, int coreSize, int maxSize) {
        return new ThreadPool(poolName, maxSize);
    }
}
