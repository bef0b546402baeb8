/*
 * Runs one of three network checks on a single screen, chosen by the "checkTag" intent extra: a
 * five-step security test, a DNS-then-HTTP speed test, or a four-row acceleration sequence. Each
 * mode installs its own main-thread Handler in the shared handler field. Background workers post
 * numbered messages to it: SecurityCheckThread, AccelerationCheckThread, the DNS lookup thread,
 * and the HTTP test, which reports through the SpeedTestListener callbacks. Each message updates a
 * TestItem row or moves on to the next stage. The items list, resultAdapter and infoList are
 * shared by the security and acceleration modes, and acceleration can switch into the speed test.
 * Most paths end by opening SaveResultActivity with extras that describe the mode and outcome,
 * then finishing.
 */
package com.ralvitec.powerwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.ApplicationEx;
import com.ralvitec.powerwifi.adapter.ResultAdapter;
import com.ralvitec.powerwifi.bean.TestItem;
import com.ralvitec.powerwifi.eventbus.message.EventConnectionTypeChanged;
import com.ralvitec.powerwifi.manager.SafetyManager;
import com.ralvitec.powerwifi.manager.WifiManagerHelper;
import com.ralvitec.powerwifi.utils.AppUtils;
import com.ralvitec.powerwifi.utils.ImproveUtil;
import com.ralvitec.powerwifi.utils.LogUtil;
import com.ralvitec.powerwifi.utils.NetworkTestUtil;
import com.ralvitec.powerwifi.utils.SettingsUtil;
import com.ralvitec.powerwifi.utils.SpeedTestListener;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.view.CheckIconBackView;
import com.ralvitec.powerwifi.view.DashboardView;
import com.ralvitec.powerwifi.view.ShieldView;
import com.ralvitec.powerwifi.view.WifiWaveView;

import com.helper.UiHelper;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SpeedTestListener so the HTTP download test can report progress and its final result
 * here. Those callbacks post to whatever handler currently holds, so a mode must install its
 * handler before it starts a test.
 */
@SuppressWarnings("unchecked")
public class CheckAllActivity extends BaseActivity implements SpeedTestListener {
    private ApplicationEx app;

    /**
     * Shows DNS and HTTP status text in speed mode. Background threads update it only through
     * showLog, which switches to the UI thread.
     */
    TextView logView;

    private View iconFillView;
    private LinearLayout iconLayout;
    private DashboardView dashboardView;
    private WifiWaveView wifiWaveView;
    private ShieldView shieldView;

    private CheckIconBackView checkBackLeft;
    private CheckIconBackView checkBackMiddle;
    private CheckIconBackView checkBackRight;
    private TextView improveTextView;
    private TextView shieldIconView;
    private TextView speedIconView;
    private TextView infoIconView;
    private TextView safeTextView;
    private TextView speedTextView;

    private UiHelper uiHelper = null;

    /**
     * Holds the thread returned by NetworkTestUtil.httpGetSpeedTest. startDnsTest interrupts it
     * before a new run begins.
     */
    private Thread speedTestThread;
    private Thread dnsTestThread;
    private TextView titleView;
    /**
     * Resolved in this order for DNS timing. The loop stops early once the running average exceeds
     * 500, so later hosts may never be queried.
     */
    String[] testHosts = {"www.google.com", "www.facebook.com",
            "www.amazon.com", "www.youtube.com", "www.yahoo.com", "www.ebay.com"};
    ListView infoList;
    /**
     * Raw list of TestItem rows. Row positions are fixed by addSecurityItems or
     * addAccelerationItems, and both handlers address rows by index.
     */
    List items;
    ResultAdapter resultAdapter;
    /**
     * Replaced by each init method. The same msg.what value means different things in the
     * security, speed and acceleration handlers.
     */
    Handler handler;
    SafetyManager safetyManager;
    WifiManagerHelper wifiManager;
    /**
     * Counts HTTP connect failures reported through message 0. The first failure triggers a retry
     * and the second gives up.
     */
    int retryCount = 0;

    /**
     * Average DNS cost, clamped to at least 10. httpSpeed is derived in testResult as fileSize *
     * 1000 / costTime. Both values are passed to the result screen on success.
     */
    long dnsSpeed = 0;
    long httpSpeed = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites any incoming checkAll extra on this activity's own intent, so later reads of
        // it here return false.
        getIntent().putExtra("checkAll", false);
        this.app = (ApplicationEx) getApplication();
        setContentView(R.layout.activity_check_all);
        StatusBarUtils.translucentStatusBar(this);

        logView = findViewById(R.id.logview);
        iconLayout = findViewById(R.id.icon_linearLayout);
        uiHelper = new UiHelper(this);
        dashboardView = findViewById(R.id.dashboardView);
        // The bound is 50 × 1024 × 1024 = 52,428,800. currentSpeed and pointerAnimation feed
        // values to this view through setProgrsee.
        dashboardView.setMaxSize(1024 * 1024 * 50);

        wifiWaveView = findViewById(R.id.wifiWaveView);

        shieldView = findViewById(R.id.shieldView);

        titleView = findViewById(R.id.txtTitle);

        shieldIconView = findViewById(R.id.shield_icon_view);
        infoIconView = findViewById(R.id.infoiconview);
        speedIconView = findViewById(R.id.speedIconView);

        safeTextView = findViewById(R.id.safe_textview);
        improveTextView = findViewById(R.id.improve_textview);
        speedTextView = findViewById(R.id.speed_textview);

        checkBackLeft = findViewById(R.id.check_background_left);
        checkBackMiddle = findViewById(R.id.check_background_middle);
        checkBackRight = findViewById(R.id.check_background_right);
        // Each of the three backgrounds gets a distinct state value, 1 to 3 from left to right.
        checkBackLeft.setState(1);
        checkBackMiddle.setState(2);
        checkBackRight.setState(3);


        iconFillView = findViewById(R.id.icon_fill_view);

        // Created and initialised with the application context before any handler can call
        // updateSafe on it.
        safetyManager = new SafetyManager();
        safetyManager.onCreate(this.getApplicationContext());


        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs last because every init method it calls uses the views looked up above.
        dispatchCheckTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page-view analytics event. A second event is logged when the "enter_tools_bar"
        // extra is true.
        FlurryAgent.logEvent("综合检查页面");
        if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
            FlurryAgent.logEvent("综合检查页面--工具栏");
        }
    }

    /**
     * Maps checkTag to a mode: 1 runs the speed test, 3 runs acceleration, 2 runs security, and 0
     * also runs security after falling through. Any other value, including the default -1 when the
     * extra is missing, starts nothing and leaves the layout as inflated.
     */
    private void dispatchCheckTag() {
        switch (getIntent().getIntExtra("checkTag", -1)) {
            case 1: {
                initSpeedTest();
                break;
            }
            case 3: {
                initAcceleration();
                break;
            }
            case 0:
                // shows the icon row, then runs the security test
                iconLayout.setVisibility(View.VISIBLE);
                iconFillView.setVisibility(View.GONE);
            case 2: {
                initSecurityTest();
                break;
            }

        }
    }

    /**
     * Builds the five security rows and a handler that chains the steps. Message what=n carries
     * step n's result in arg1. A nonzero result marks the next row as testing and starts step n+1
     * through startStep. A zero result records the failed step with safetyManager and opens the
     * result screen.
     */
    private void initSecurityTest() {

        titleView.setText(R.string.security_test);
        safeTextView.setTextColor(Color.WHITE);
        shieldIconView.setTextColor(Color.WHITE);

        // Only the shield animation is shown. The other two views are hidden by alpha, not
        // visibility, so they keep their place in the layout.
        wifiWaveView.setAlpha(0);
        dashboardView.setAlpha(0);
        shieldView.setAlpha(1);
        shieldView.start();

        infoList = findViewById(R.id.lstInfo);
        items = new ArrayList();
        resultAdapter = new ResultAdapter(this, items);

        // Disabled so rows cannot be tapped. The handlers move the list themselves with
        // smoothScrollBy.
        infoList.setEnabled(false);
        infoList.setVisibility(View.VISIBLE);
        infoList.setAdapter(resultAdapter);

        addSecurityItems();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Workers can post after finish() has been called. This guard drops those
                // messages.
                if (isFinishing()) {
                    return;
                }
                // Any exception thrown while handling a message is caught and discarded, so the
                // chain stops at that message.
                try {
                    switch (msg.what) {
                        case 0: {
                            // Completion of step 0. A sticky connection event with one specific
                            // connectionType code is routed to message 7, and a mobile connection
                            // to message 6. Both of these end on the result screen instead of
                            // continuing.
                            EventConnectionTypeChanged info = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
                            if (info != null && info.connectionType == 268435458) {
                                handler.sendEmptyMessage(7);
                                return;
                            }
                            if (info != null && info.isMobile()) {
                                handler.sendEmptyMessage(6);
                                return;
                            }
                            // Otherwise row 0 passes, and row 1 gets finish value 9 with isTesting
                            // true. Every handler here uses that pairing for the row in progress.
                            // Step 1 then starts.
                            TestItem item = (TestItem) items.get(0);
                            item.setIsFinish(1);
                            item.setIsTesting(false);

                            item = (TestItem) items.get(1);
                            item.setIsFinish(9);
                            item.setIsTesting(true);
                            resultAdapter.notifyDataSetChanged();
                            startStep(1);
                            break;
                        }
                        case 1: {
                            TestItem item = (TestItem) items.get(1);
                            // arg1 is collapsed to 1 or 0 here, so arg1 = 3 stores 1. Steps 2 to 4
                            // store arg1 unchanged.
                            item.setIsFinish(msg.arg1 > 0 ? 1 : 0);
                            item.setIsTesting(false);

                            resultAdapter.notifyDataSetChanged();
                            // Scrolls the list down 80 pixels over 700 ms after each row
                            // completes.
                            infoList.smoothScrollBy(80, 700);

                            if (msg.arg1 != 0) {
                                item = (TestItem) items.get(2);
                                item.setIsFinish(9);
                                item.setIsTesting(true);
                                resultAdapter.notifyDataSetChanged();
                                startStep(2);
                            } else {
                                // The failing step number (msg.what) goes to safetyManager, and
                                // the result screen is told security_step 2.
                                safetyManager.updateSafe(msg.what);
                                openSaveResult(false, 2);
                            }
                            break;
                        }
                        case 2: {
                            TestItem item = (TestItem) items.get(2);
                            item.setIsFinish(msg.arg1);
                            item.setIsTesting(false);
                            resultAdapter.notifyDataSetChanged();
                            infoList.smoothScrollBy(80, 700);

                            if (msg.arg1 != 0) {
                                item = (TestItem) items.get(3);
                                item.setIsFinish(9);
                                item.setIsTesting(true);
                                resultAdapter.notifyDataSetChanged();
                                startStep(3);
                            } else {
                                safetyManager.updateSafe(msg.what);
                                openSaveResult(false, 2);
                            }
                            break;
                        }
                        case 3: {
                            TestItem item = (TestItem) items.get(3);
                            item.setIsFinish(msg.arg1);
                            item.setIsTesting(false);
                            resultAdapter.notifyDataSetChanged();
                            infoList.smoothScrollBy(80, 700);

                            if (msg.arg1 != 0) {
                                item = (TestItem) items.get(4);
                                item.setIsFinish(9);
                                item.setIsTesting(true);
                                resultAdapter.notifyDataSetChanged();
                                startStep(4);
                            } else {
                                safetyManager.updateSafe(msg.what);
                                // A failure at step 3 reports security_step 3 to the result
                                // screen.
                                openSaveResult(false, 3);
                            }
                            break;
                        }
                        case 4: {
                            TestItem item = (TestItem) items.get(4);
                            item.setIsFinish(msg.arg1);
                            item.setIsTesting(false);
                            resultAdapter.notifyDataSetChanged();
                            // Passes only when arg1 is exactly 1, stricter than the nonzero test
                            // of earlier steps. On a pass, step 5 is started and 5 is recorded
                            // with safetyManager.
                            if (msg.arg1 == 1) {
                                startStep(5);
                                safetyManager.updateSafe(5);
                            } else {
                                safetyManager.updateSafe(msg.what);
                                openSaveResult(false, 4);
                            }
                            break;
                        }
                        // Reached only from the connection checks in case 0. The step value tells
                        // the result screen which early exit happened.
                        case 6: {
                            openSaveResult(false, 6);
                            break;
                        }
                        case 7: {
                            openSaveResult(false, 7);
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        // Starts only when the "start" extra is nonzero. Otherwise the rows stay listed and
        // unstarted.
        if (getIntent().getIntExtra("start", 0) != 0) {
            resumeFirstStep();
        }
    }

    /**
     * Marks row 0 as testing and starts step 0, whose result arrives as message 0.
     */
    private void resumeFirstStep() {
        TestItem item = (TestItem) items.get(0);
        item.setIsFinish(9);
        item.setIsTesting(true);
        resultAdapter.notifyDataSetChanged();
        startStep(0);
    }

    /**
     * Row order matches the step numbers 0 to 4, which the handler uses as list indices.
     */
    private void addSecurityItems() {
        TestItem item = new TestItem();
        item.setName(getString(R.string.get_wifi_info));
        items.add(item);

        item = new TestItem();
        item.setName(getString(R.string.check_encryption));
        items.add(item);

        item = new TestItem();
        item.setName(getString(R.string.check_dns));
        items.add(item);

        item = new TestItem();
        item.setName(getString(R.string.check_arp));
        items.add(item);

        item = new TestItem();
        item.setName(getString(R.string.check_ssl));
        items.add(item);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Every call in this class passes false for success. start_from 3 marks the security origin,
     * and step says where the test stopped. finish() closes this screen once the result screen is
     * opened.
     */
    final void openSaveResult(boolean success, int step) {
        Intent notification = new Intent(this, SaveResultActivity.class);
        notification.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        notification.putExtra("start_from", 3);
        notification.putExtra("security_test_success", success);
        notification.putExtra("security_step", step);
        startActivity(notification);
        finish();
    }

    /**
     * Starts a fresh SecurityCheckThread for each step. The handler's cases 0 to 4 line up with
     * the step numbers passed here.
     */
    private void startStep(int nStep) {
        SecurityCheckThread check = new SecurityCheckThread(this);
        check.setnStep(nStep);
        check.start();
    }

    /**
     * Switches the screen to speed mode. It ends with a failure result if there is no sticky
     * connection event or the event has the specific connectionType code. Otherwise it installs a
     * handler with three messages: 1 means DNS is done and starts HTTP, 0 means HTTP failed to
     * connect and may retry, and 2 means HTTP finished and opens the result screen.
     */
    final void initSpeedTest() {
        titleView.setText(R.string.speed_test);
        speedTextView.setTextColor(Color.WHITE);
        speedIconView.setTextColor(Color.WHITE);

        iconFillView.setVisibility(View.GONE);

        logView.setVisibility(View.VISIBLE);
        // infoList is null when the activity opens straight into speed mode, and set when
        // acceleration hands over to this method.
        if (infoList != null)
            infoList.setVisibility(View.GONE);

        EventConnectionTypeChanged info = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        // A missing sticky event counts as a failure. start_from 2 marks the speed-test origin.
        if (info == null || info.connectionType == 268435458) {
            final Intent notification = new Intent(this, SaveResultActivity.class);
            notification.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            notification.putExtra("start_from", 2);
            notification.putExtra("speed_test_success", false);
            startActivity(notification);
            finish();
        } else {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        switch (msg.what) {
                            case 0: {
                                showStatusResource(R.string.http_test_retry);
                                // Trace: the first failure sees retryCount 0, retries, and leaves
                                // it at 1. The second failure sees 1, opens the failure result,
                                // and leaves it at 2.
                                if (retryCount < 1) {
                                    startHttpDownload();
                                } else {
                                    Intent intent = new Intent(CheckAllActivity.this, SaveResultActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra("start_from", 2);
                                    intent.putExtra("speed_test_success", false);
                                    startActivity(intent);
                                    finish();
                                }
                                retryCount++;
                                break;
                            }
                            case 1: {
                                showStatusResource(R.string.http_test_begin);
                                startHttpDownload();
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(CheckAllActivity.this, SaveResultActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                // A success passes both measured speeds. When checkTag is 0, boost
                                // counters are updated and start_from 5 is sent instead of 2.
                                intent.putExtra("speed_test_success", true);
                                intent.putExtra("dns_speed", dnsSpeed);
                                intent.putExtra("http_speed", httpSpeed);
                                if (getIntent().getIntExtra("checkTag", -1) == 0) {
                                    recordBoostStats();
                                    intent.putExtra("start_from", 5);
                                } else {
                                    intent.putExtra("start_from", 2);
                                }
                                startActivity(intent);
                                finish();

                            }
                            default:
                                break;
                        }
                    } catch (Exception e) {

                    }
                }

            };
            // Shows and animates the dashboard, stops the wave animation and hides the shield.
            wifiWaveView.setAlpha(0);
            dashboardView.setAlpha(1);
            dashboardView.start();
            wifiWaveView.stop();
            shieldView.setAlpha(0);


            // The DNS test, and through it the HTTP test, runs only when the "start" extra is
            // nonzero.
            if (getIntent().getIntExtra("start", 0) != 0) {
                startDnsTest();
            }
        }
    }


    /**
     * Adds one to the clean counter and to today's boost counter, for example 4 becomes 5, then
     * stores the current time in milliseconds as the last boost time.
     */
    final void recordBoostStats() {
        int times = SettingsUtil.getCleanTimes(getApplicationContext());
        SettingsUtil.setCleanTimes(getApplicationContext(), ++times);
        times = SettingsUtil.getTodayBoostTimes(getApplicationContext());
        SettingsUtil.setTodayBoostTimes(getApplicationContext(), ++times);
        SettingsUtil.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
    }


    /**
     * Posts to the UI thread because the DNS worker thread and the listener callbacks call it.
     */
    private void showLog(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(text);
            }
        });
    }

    /**
     * Sets the text directly, so it must be called on the UI thread. Every call here comes from
     * the handler or from the UI-thread setup.
     */
    final void showStatusResource(int strId) {
        String text = getResources().getString(strId);
        logView.setText(text);
    }


    /**
     * Interrupts any earlier test thread before starting, so only one run is meant to be active.
     */
    private void startDnsTest() {
        if (speedTestThread != null) {
            speedTestThread.interrupt();
        }
        if (dnsTestThread != null) {
            dnsTestThread.interrupt();
        }

        showStatusResource(R.string.dns_test_begin);
        startDnsLookup();
    }

    /**
     * Passes 1500 * 2 = 3000 on a mobile connection and 1500 * 4 = 6000 otherwise as the test's
     * third argument. A null sticky event or any failure while starting is caught, so
     * speedTestThread keeps its previous value.
     */
    final void startHttpDownload() {
        LogUtil.d("speedtest", "httpGetDownload");
        try {
            EventConnectionTypeChanged info = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);

            if (info.isMobile()) {
                speedTestThread = NetworkTestUtil.httpGetSpeedTest(app.getTestHttpUrl(), this, 1500 * 2);
            } else {
                speedTestThread = NetworkTestUtil.httpGetSpeedTest(app.getTestHttpUrl(), this, 1500 * 4);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Worker thread that resolves testHosts one by one and keeps a running average. For example,
     * costs of 120, 80 and 700 give averages of 120, 100 and 300, so the loop continues. A first
     * cost of 600 gives an average of 600 and ends the loop after one host. An exception also ends
     * the loop and keeps the average computed so far.
     */
    private void startDnsLookup() {
        LogUtil.d("speedtest", "dnsLookUp");
        logView.setText("");
        new Thread() {
            @Override
            public void run() {
                long averageCostTime = 0;
                try {
                    long total = 0;
                    int count = 0;
                    for (String host : testHosts) {
                        total += NetworkTestUtil.dnsLookUp(host).costTime;
                        count++;
                        averageCostTime = total / count;
                        LogUtil.d("speedtest", host);
                        if (averageCostTime > 500) {
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    String namespace_resolve_speed = getResources().getString(R.string.namespace_resolve_speed);
                    // Clamps small averages up, so an average of 4 is reported as 10.
                    dnsSpeed = averageCostTime < 10 ? 10 : averageCostTime;
                    String text = String.format(namespace_resolve_speed, dnsSpeed);
                    showLog(text);

                    // Waits one second so the DNS result stays visible, then posts message 1 to
                    // start the HTTP test, unless this thread was interrupted.
                    if (!isInterrupted()) {
                        SystemClock.sleep(1000);

                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Receives a running speed from the HTTP test. It formats the speed for the log through
     * showLog and moves the dashboard needle to the same value.
     */
    @Override
    public void currentSpeed(long speed) {
        String resource = getResources().getString(R.string.http_test_result);
        String http_speed = AppUtils.formatDataUseSize(speed);
        String text = String.format(resource, http_speed);
        showLog(text);
        dashboardView.setProgrsee(speed);
    }

    /**
     * Moves only the dashboard needle and leaves the text unchanged.
     */
    @Override
    public void pointerAnimation(long position) {
        dashboardView.setProgrsee(position);
    }

    /**
     * Computes httpSpeed = fileSize * 1000 / costTime in double arithmetic, so 5,000,000 over
     * 2,000 gives 2,500,000. A costTime of 0 gives Infinity, which the cast turns into
     * Long.MAX_VALUE. The 2-second sleep blocks the calling thread so the result stays visible
     * before message 2 opens the result screen.
     */
    @Override
    public void testResult(long costTime, long fileSize) {
        String resource = getResources().getString(R.string.http_test_result);
        httpSpeed = (long) (fileSize * 1000.0 / costTime);
        String http_speed = AppUtils.formatDataUseSize(httpSpeed);
        String text = String.format(resource, http_speed);
        showLog(text);
        SystemClock.sleep(2000);
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Posts message 0 so the speed handler can apply its single retry.
     */
    @Override
    public void handleConnectException() {
        Message msg = Message.obtain();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * When the activity was opened from the tools bar, MainActivity is started before this screen
     * closes.
     */
    @Override
    public void onBackPressed() {

        if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Shows four acceleration rows that advance the same way as the security rows. The steps are
     * driven by AccelerationCheckThread, not by startStep. Message 5 means the sequence is done,
     * and messages 6 and 7 end it early with that state.
     */
    final void initAcceleration() {
        titleView.setText(R.string.wifi_acceleration);
        improveTextView.setTextColor(Color.WHITE);
        infoIconView.setTextColor(Color.WHITE);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                try {
                    switch (msg.what) {
                        case 0: {
                            TestItem item = (TestItem) items.get(0);
                            item.setIsFinish(1);
                            item.setIsTesting(false);

                            item = (TestItem) items.get(1);
                            item.setIsFinish(9);
                            item.setIsTesting(true);
                            resultAdapter.notifyDataSetChanged();
                            break;
                        }
                        case 1: {
                            TestItem item = (TestItem) items.get(1);
                            item.setIsFinish(msg.arg1 > 0 ? 1 : 0);
                            item.setIsTesting(false);

                            resultAdapter.notifyDataSetChanged();
                            infoList.smoothScrollBy(80, 700);

                            if (msg.arg1 != 0) {
                                item = (TestItem) items.get(2);
                                item.setIsFinish(9);
                                item.setIsTesting(true);
                                resultAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        case 2: {
                            TestItem item = (TestItem) items.get(2);
                            item.setIsFinish(msg.arg1);
                            item.setIsTesting(false);
                            resultAdapter.notifyDataSetChanged();
                            infoList.smoothScrollBy(80, 700);

                            if (msg.arg1 != 0) {
                                item = (TestItem) items.get(3);
                                item.setIsFinish(9);
                                item.setIsTesting(true);
                                resultAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        case 3: {
                            TestItem item = (TestItem) items.get(3);
                            item.setIsFinish(msg.arg1);
                            item.setIsTesting(false);
                            resultAdapter.notifyDataSetChanged();
                            infoList.smoothScrollBy(80, 700);

                            if (msg.arg1 != 0) {
                                item = (TestItem) items.get(4);
                                item.setIsFinish(9);
                                item.setIsTesting(true);
                                resultAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        case 4: {
                            TestItem item = (TestItem) items.get(4);
                            item.setIsFinish(msg.arg1);
                            item.setIsTesting(false);
                            resultAdapter.notifyDataSetChanged();
                            break;
                        }
                        case 5: {
                            // When checkTag is 0, this finds the connected access point in the
                            // scan results by BSSID and saves its BSSID and an improve percentage
                            // under "wifiAcceleration". It then switches this same activity into
                            // the speed test. Otherwise it records boost stats and opens the
                            // result screen with state 5.
                            if (getIntent().getIntExtra("checkTag", -1) == 0) {

                                WifiManagerHelper wifiManager = new WifiManagerHelper(CheckAllActivity.this);
                                wifiManager.startScan();

                                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                                List<ScanResult> results = wifiManager.getWifiList();
                                ScanResult result = null;
                                for (ScanResult sr : results) {
                                    if (sr.BSSID != null && sr.BSSID.equals(connectionInfo.getBSSID())) {
                                        result = sr;
                                        break;
                                    }
                                }

                                if (result != null) {
                                    SharedPreferences.Editor editor = getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE).edit();
                                    editor.putString("BSSID", result.BSSID);
                                    // The improve value comes from the scan's signal level and
                                    // BSSID, run through AppUtils and then ImproveUtil.
                                    int improve = ImproveUtil.percentLevelImprove(AppUtils.levelPercentAndSingleImprove(getApplicationContext(), result.level, result.BSSID));
                                    editor.putInt("improve", improve);
                                    // commit() writes synchronously, so the values are stored
                                    // before initSpeedTest runs.
                                    editor.commit();
                                }
                                initSpeedTest();
                                //init speed test
                            } else {
                                recordBoostStats();
                                finishWithWifiResult(5);
                                finish();
                            }
                            break;
                        }
                        case 6: {
                            finish();
                            finishWithWifiResult(6);
                            break;
                        }
                        case 7: {
                            finish();
                            finishWithWifiResult(7);
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        // Reuses the list when an earlier mode already created it, clearing its old rows.
        // Otherwise the list and adapter are created here.
        if (infoList == null) {
            infoList = findViewById(R.id.lstInfo);
            items = new ArrayList();
            resultAdapter = new ResultAdapter(this, items);

            infoList.setEnabled(false);
            infoList.setVisibility(View.VISIBLE);
            infoList.setAdapter(resultAdapter);
        } else {
            items.clear();
            resultAdapter.notifyDataSetChanged();
        }


        addAccelerationItems();
        // The worker starts after the rows exist, so its first message finds row 0 through row 3
        // in place.
        new AccelerationCheckThread(this).start();

        wifiWaveView.setAlpha(1);
        dashboardView.setAlpha(0);
        shieldView.setAlpha(0);
        shieldView.stop();
        wifiWaveView.start();
    }

    /**
     * Adds four rows. The first is already flagged as testing because the worker starts as soon as
     * this returns.
     */
    private void addAccelerationItems() {
        TestItem item = new TestItem();
        item.setIsTesting(true);
        item.setName(getString(R.string.wireless_module_calibration));
        items.add(item);
        item = new TestItem();
        item.setName(getString(R.string.optimized_wireless_module));
        items.add(item);

        item = new TestItem();
        item.setName(getString(R.string.optimal_allocation));
        items.add(item);

        item = new TestItem();
        item.setName(getString(R.string.optimize_network_connection));
        items.add(item);

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the connected access point in the scan results by BSSID and attaches its level and
     * BSSID. If no result matches, those extras are left out. start_from 4 and result_type 3 mark
     * the acceleration origin, and state carries 5, 6 or 7.
     */
    final void finishWithWifiResult(int state) {
        Intent intent2 = new Intent(this, SaveResultActivity.class);

        WifiManagerHelper wifiManager = new WifiManagerHelper(this);
        wifiManager.startScan();
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getWifiList();
        for (ScanResult result : results) {
            if (result.BSSID != null && result.BSSID.equals(connectionInfo.getBSSID())) {
                intent2.putExtra("level", result.level);
                intent2.putExtra("BSSID", result.BSSID);
                break;
            }
        }

        intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent2.putExtra("start_from", 4);
        intent2.putExtra("result_type", 3);
        intent2.putExtra("state", state);
        startActivity(intent2);
        finish();
    }
}
