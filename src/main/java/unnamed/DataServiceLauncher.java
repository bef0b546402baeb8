/*
 * Runs startup work that needs no UI: onCreate stores the context, registers a receiver for six
 * app broadcast actions at once and initializes TestManager 5 seconds later, and onDestroy
 * unregisters the receiver.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.fentedex.netmaster.receiver.DataReceiver;
import com.mopub.test.manager.TestManager;

/**
 * 放App初始时需要执行的操作，非UI操作
 */
public class DataServiceLauncher {

    private Context context;

    public void onCreate(Context context) {
        this.context = context;
        scheduleInit();
    }

    public void onDestroy() {
        unregisterDataReceiver();
    }

    private void scheduleInit() {
        // new Handler() uses the calling thread's Looper, so onCreate must run on a thread that
        // has one; the delayed task runs there as well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTestManager();
            }
        }, 5000);

        registerDataReceiver();
    }

    private void initTestManager() {
        // Any exception from init or the data update is swallowed so startup continues.
        try {
            TestManager mTestManager = TestManager.getInstance(context);
            mTestManager.init();
            mTestManager.updateData(9,
                    AppTracker.getCh(), AppTracker.getSubCh(),
                    "https://info.appvendor.example", "https://param.appvendor.example");
        } catch (Exception e) {
        }
    }

    DataReceiver dataReceiver;

    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fentedex.netmaster.action.aps.update");
        intentFilter.addAction("com.fentedex.netmaster.action.aps.update_time");
        intentFilter.addAction("com.fentedex.netmaster.action.preload_inters");
        intentFilter.addAction("com.fentedex.netmaster.action.preload_reinters");
        intentFilter.addAction("com.fentedex.netmaster.action.tigger_reinters");
        intentFilter.addAction("com.fentedex.netmaster.action.analyze_resend");
        dataReceiver = new DataReceiver();
        context.registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, for example when onDestroy
     * runs twice; that is ignored.
     */
    private void unregisterDataReceiver() {
        if (dataReceiver != null) {
            try {
                context.unregisterReceiver(dataReceiver);
            } catch (Exception e) {
            }
        }
    }
}
