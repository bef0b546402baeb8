/*
 * Builds in its constructor a low-priority general pool, an optional scheduled pool, a main-thread
 * Handler and a started TaskQueueThread; executeTask hands work only to the general pool.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * - Helper class to use thread pools
 */
public class ThreadPoolManager {

    private static final Long keepAliveSeconds = 60L;
    private ExecutorService threadPool;
    private ScheduledThreadPoolExecutor scheduledPool;
    private Handler mainHandler;
    private TaskQueueThread looperThread;
    private Map<Integer, Object> tags = new HashMap<>();

    private Object lock = new Object();

    public ThreadPoolManager(int corePoolSize, int maxPoolSize, int poolSize) {
        // With an unbounded queue the executor adds threads beyond corePoolSize only when the
        // queue refuses work, which an unbounded queue does not do, so at most corePoolSize
        // threads run, e.g. 4 for TaskRunner.
        threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(Thread.MIN_PRIORITY)
        );

        // A size of 0 or less leaves scheduledPool null.
        if (poolSize > 0) {
            scheduledPool = new ScheduledThreadPoolExecutor(poolSize);
        }

        mainHandler = new Handler(Looper.getMainLooper());

        // Named after TaskRunner's class and started at once, so each manager adds one long-lived
        // thread.
        looperThread = new TaskQueueThread(TaskRunner.class.getName());
        looperThread.start();
    }

    /**
     * - Executes in ThreadPool
     */
    public void executeTask(Runnable task) {
        if (task != null) threadPool.execute(task);
    }

}
