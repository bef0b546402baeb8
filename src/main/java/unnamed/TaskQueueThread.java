/*
 * Runs tasks one at a time on its own thread, taking them in order from an unbounded blocking
 * queue; a non-Runnable item ends the thread.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueueThread extends Thread {

    private BlockingQueue<Object> queue;

    public TaskQueueThread() {
        queue = new LinkedBlockingQueue<>();
    }

    public TaskQueueThread(String threadName) {
        this();
        setName(threadName);
    }

    @Override
    public void run() {
        for (; ; ) {
            try {
                Object task = queue.take();
                if (task instanceof Runnable) {
                    ((Runnable) task).run();
                } else break;
            } catch (InterruptedException e) {
                // An interrupt while waiting is printed and the loop waits again, so interruption
                // alone does not stop the thread.
                e.printStackTrace();
            }
        }
    }
}
