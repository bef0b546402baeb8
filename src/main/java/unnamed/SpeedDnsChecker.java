/*
 * Times DNS lookups of three hosts in parallel and reports the average and total latency of the
 * successful ones to a listener. Each DnsLookupThread sends its result as a message to
 * resultHandler, which adds up the counts on the handler's thread. Once three replies arrive or a
 * 3-second timeout fires, the handler calls the listener and recycle() stops the threads and the
 * timer. An instance runs at most once, because started and finished are only ever set to true.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class SpeedDnsChecker {

    private SpeedDnsCheckListener listener;
    DnsLookupThread dnsThread1;
    DnsLookupThread dnsThread2;
    DnsLookupThread dnsThread3;

    /**
     * handleMessage updates these, and startCheck zeroes them before the threads start.
     */
    long totalLatency = 0;
    int responseCount = 0;
    int successCount = 0;
    long startTime = 0;
    private boolean started = false;

    public SpeedDnsChecker(SpeedDnsCheckListener listener) {
        this.listener = listener;
    }

    public interface SpeedDnsCheckListener {
        void onSpeedDnsCheckSuccess(long averageLatency, long totalLatency);
    }

    public void startCheck(String url1, String url2, String url3) {
        // A second call, or a call after recycle, does nothing.
        if (started || finished) {
            return;
        }
        started = true;
        totalLatency = 0;
        responseCount = 0;
        successCount = 0;

        startTime = System.currentTimeMillis();

        dnsThread1 = new DnsLookupThread(url1);
        dnsThread2 = new DnsLookupThread(url2);
        dnsThread3 = new DnsLookupThread(url3);


        dnsThread1.start();
        dnsThread2.start();
        dnsThread3.start();

        // This is cleared before the 3000 ms timeout is posted. The lookup threads read it to tag
        // answers that arrive late.
        timedOut = false;
        resultHandler.postDelayed(timeoutTask, 3000);
    }

    private boolean finished = false;
    private boolean timedOut = false;

    /**
     * Built without a Looper argument, the Handler binds to the thread that creates the
     * SpeedDnsChecker, and that thread must have a Looper.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (finished) {
                return;
            }

            // what 1 is a lookup reply, and arg1 1 means success with the result in obj. A failure
            // still counts toward responseCount but not toward successCount. The timeout sends
            // what 2, which skips this block and only triggers the finish check.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    SpeedTest.DnsLookupResult lookupResult = (SpeedTest.DnsLookupResult) msg.obj;
                    if (lookupResult != null) {
                        successCount++;
                        totalLatency += lookupResult.latencyMs;
                    }
                }
                responseCount += 1;
            }

            // For example, lookups of 40 ms and 60 ms succeed and the third fails: responseCount
            // is 3, successCount is 2, the average is 50 and the total is 100. With no successes
            // the average is 0.
            if (responseCount >= 3 || timedOut) {
                resultHandler.removeCallbacks(timeoutTask);
                if (listener != null) {
                    long averageLatency = 0;
                    if (successCount > 0) {
                        averageLatency = totalLatency / successCount;
                    }
                    listener.onSpeedDnsCheckSuccess(averageLatency, totalLatency);

                }
                // Once recycle has set finished, any later message returns at the top of
                // handleMessage.
                recycle();
            }
            super.handleMessage(msg);
        }
    };

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            resultHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Nulling the listener means no further callback can run. An interrupted thread skips sending
     * its result once its lookup returns, because run checks isInterrupted.
     */
    public void recycle() {
        finished = true;
        if (dnsThread1 != null) {
            dnsThread1.interrupt();
        }

        if (dnsThread2 != null) {
            dnsThread2.interrupt();
        }
        if (dnsThread3 != null) {
            dnsThread3.interrupt();
        }
        resultHandler.removeCallbacks(timeoutTask);
        listener = null;
    }


    class DnsLookupThread extends Thread {

        final String host;

        public DnsLookupThread(String host) {
            this.host = host;
        }


        @Override
        public void run() {
            // An UnknownHostException leaves the result null, and it is reported as a failure.
            SpeedTest.DnsLookupResult lookupResult = null;
            try {
                lookupResult = SpeedTest.dnsLookUp(host);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            // A lookup that finishes after the timeout is logged to Flurry along with its host.
            if (timedOut) {
                //记录下当前超时的Dns
                Map<String, String> event = new HashMap<>();
                event.put("DNS rate detection timeout", host);
                FlurryAgent.logEvent("速度检测 - dns速率检测超时", event);
            }
            // Nothing is sent once recycle has run.
            if (!isInterrupted() && !finished) {
                Message msg = new Message();
                //检查detect的状态

                if (timedOut || lookupResult == null) {
                    msg.arg1 = 0;

                } else {

                    msg.arg1 = 1;
                    msg.obj = lookupResult;
                }
                msg.what = 1;
                resultHandler.sendMessage(msg);
            }
            super.run();
        }
    }

}
