/*
 * Runs each Runnable on one shared pool, built on first use with 4 core threads, at most 8 and a
 * scheduled pool of 6.
 */
package unnamed;

public class TaskRunner {

    private static volatile ThreadPoolManager pool;

    private static ThreadPoolManager getExecutor() {
        if (pool == null) {
            synchronized (TaskRunner.class) {
                // The second check under the lock keeps two racing first calls from building two
                // pools.
                if (pool == null) {
                    pool = new ThreadPoolManager(4, 8, 6);
                }
            }
        }
        return pool;
    }

    public static void run(Runnable runnable) {
        getExecutor().executeTask(runnable);
    }

}
