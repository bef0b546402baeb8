/*
 * Shows a permission-repair screen with four items: usage access, notification access, a protect
 * item tied to the same notification flag, and overlay permission. It scores them into a safe
 * level shown in a progress view and a coloured header. Each onResume re-reads the grants and
 * redraws every item and the level. When the user has pressed the fix button and overlay
 * permission is now granted, onResume also continues the repair flow. startAutoFix opens the first
 * missing settings page after one second, then waits for either a broadcast from
 * PowerAccessibilityService or a three-second timeout; both end in finishRepair. finishRepair
 * either opens notification settings one more time or relaunches this activity with the
 * auto_repair extra, which switches the texts to the repair-result wording.
 */
package com.fentedex.netmaster.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventForcedUpdateTraffic;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.eventbus.message.EventRefreshTodayWeekMonthData;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.view.AuthorProgressView;

import unnamed.PermissionToast;
import unnamed.AuthorRepairDialog;
import unnamed.AuthorToastWindow;
import unnamed.FamilyNavigator;
import unnamed.NewUserRecorder;
import unnamed.OverlayPermissionChecker;
import unnamed.PermissionHintRequester;
import unnamed.PermissionRequester;
import unnamed.PermissionUtils;
import unnamed.StatusBarUtil;
import unnamed.StickyEvent;
import unnamed.ToastEvent;
import unnamed.AppUtils;

/**
 * Serves as the PermissionToast callback through dismiss, and as the click listener for the back,
 * about, success and fix views.
 */
public class AuthorRepairActivity extends BaseActivity implements PermissionToast.PermissionToastCallback, View.OnClickListener {
    private View backButton;
    private TextView safeLevelText;
    private TextView pleaseFixTitle;
    private TextView pleaseFixDescribe;
    private View clickToFixButton;
    private View clickToFixLayout;
    private View autoFixDefeatLayout;

    private TextView usageAccessTitle1;
    private View usageAccessDescribe1;
    private TextView usageAccessAble1;
    private TextView usageAccessTitle2;
    private View usageAccessDescribe2;
    private View usageAccessLayout;
    private TextView usageAccessAble2;

    private TextView notificationTitle1;
    private View notificationDescribe1;
    private TextView notificationAble1;
    private TextView notificationTitle2;
    private View notificationDescribe2;
    private TextView notificationAble2;
    private View notificationLayout;

    private TextView protectTitle1;
    private View protectDescribe1;
    private TextView protectAble1;
    private TextView protectTitle2;
    private View protectDescribe2;
    private TextView protectAble2;
    private View protectLayout;

    private TextView floatWindowTitle1;
    private View floatWindowDescribe1;
    private TextView floatWindowAble1;
    private TextView floatWindowTitle2;
    private View floatWindowDescribe2;
    private TextView floatWindowAble2;
    private View floatWindowLayout;

    private AuthorProgressView progressView;
    private View successView;
    private View bigLayout;
    private View headLayout;

    /**
     * Refreshed on every onResume and read by updateSafeLevel. usageAccessMissing is true when
     * either usage stats access or READ_PHONE_STATE is absent.
     */
    private boolean notificationDisabled;
    private boolean overlayMissing;
    private boolean usageAccessMissing;
    /**
     * Set by the fix button. onResume clears it once overlay permission is granted and no flow has
     * started, which lets the resume path pick the flow back up after the overlay settings page.
     */
    private boolean fixClicked = false;
    /**
     * True when the activity was launched with the auto_repair extra, or once finishRepair ends
     * the flow. It switches the level texts to the failure wording and keeps the fix button
     * hidden.
     */
    private boolean autoRepair = false;
    /**
     * Makes finishRepair open notification settings at most once. startAutoFix also sets it when
     * notification settings is the first page it opens.
     */
    private boolean notificationSettingsShown = false;
    private boolean overlaySettingsShown = false;
    /**
     * Set by startAutoFix and never cleared, so onResume does not start a second flow.
     */
    private boolean flowStarted = false;
    /**
     * Latched by latchFailureShown so the failure toast in onResume appears no more than once per
     * instance.
     */
    private boolean failureShown = false;

    private AuthorToastWindow messageDialog;

    /**
     * Stays null until startAutoFix runs, which is why both dismiss calls check for null first.
     */
    private PermissionToast permissionToast;

    /**
     * The no-argument constructor binds the handler to the looper of the thread creating the
     * activity, the main thread, so every posted step runs there. onDestroy clears all of its
     * callbacks.
     */
    Handler handler = new Handler();

    /**
     * Timeout path. It is posted 3000 ms after a settings page opens and removed whenever
     * finishRepair re-arms or ends the flow, so finishRepair(false) runs only when no
     * accessibility broadcast arrived first.
     */
    Runnable recheckRunnable = new Runnable() {
        public void run() {
            finishRepair(false);
        }
    };


    /**
     * Success path. It is registered through PowerAccessibilityService.addCallback in startAutoFix
     * and removed in onDestroy. Any broadcast it receives ends the flow as finishRepair(true),
     * which skips the result toast.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finishRepair(true);
        }
    };

    /**
     * Grant states captured when startAutoFix begins. Together they pick which settings page opens
     * first.
     */
    private boolean usageAccessGrantedAtStart;
    private boolean notificationGrantedAtStart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_repair);
        // The header starts in the red state; updateSafeLevel recolours it, and the status bar
        // with it, once the grant level is known.
        StatusBarUtil.setTranslucentStatusBarColor(this, 0xFFF05035);
        // findViews must run before setClickListeners uses the buttons. The item rows are drawn
        // later in onResume, not here.
        findViews();
        readIntentExtras();
        setClickListeners();
        // Paired with unregisterEvent in onDestroy.
        registerEvent(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 20);
        // All three grants are re-read on every resume because the user comes back here from the
        // system settings pages this screen opens.
        notificationDisabled = !AppUtils.isEnabledNotification(this);
        // The usage item's click asks for READ_PHONE_STATE first and then usage access, matching
        // this two-part check.
        usageAccessMissing = !(PermissionUtils.isUsageStatsPermissionGranted(this) && PermissionRequester.isGrantedPermission(this,Manifest.permission.READ_PHONE_STATE));
        overlayMissing = !OverlayPermissionChecker.canDrawOverlays(this);
        updateNotificationItem(notificationDisabled);
        // The protect item has no check of its own and follows the notification flag.
        updateProtectItem(notificationDisabled);
        updateOverlayItem(overlayMissing);
        updateUsageAccessItem(usageAccessMissing);
        // Hides the fix button once a press or an auto repair has happened. It runs before
        // updateSafeLevel, which has the final say on successView.
        updateFixButtons(autoRepair || fixClicked);
        // Resumes a fix press that first had to go to overlay settings. Android delivers
        // onActivityResult before onResume: if request 1586 returned with the service on,
        // startAutoFix has already set flowStarted and this block is skipped.
        if (fixClicked && !flowStarted && !overlayMissing) {
            fixClicked = false;
            if (PowerAccessibilityService.isEnabled(this)) {
                startAutoFix();
            } else {
                // 1586 is the request code that onActivityResult handles.
                getAuthority(this, 2, 1586);
            }
        }


        updateSafeLevel();
        // Closes any window left open by a ToastEvent, since the user is back on this screen.
        if (messageDialog != null) messageDialog.dismiss();

        // Shown at most once. This check runs before latchFailureShown sets failureShown on the same
        // resume. fixClicked is still true here only if the overlay is still missing or the flow
        // had already started.
        if (!failureShown && !autoRepair && fixClicked && !PowerAccessibilityService.isEnabled(this)) {
            Toast.makeText(this, R.string.author_repair_click_fix_defeat_describe, Toast.LENGTH_LONG).show();
        }
        latchFailureShown();
    }

    /**
     * && binds tighter than ||, so the test reads (fixClicked and service off) or autoRepair, and
     * applies only while not yet latched. failureShown is never reset, so after the first latch
     * the onResume toast stays off.
     */
    private void latchFailureShown() {
        if ((fixClicked && !PowerAccessibilityService.isEnabled(this) || autoRepair) && !failureShown) {
            failureShown = true;
        }
    }


    private void updateSafeLevel() {
        // Usage access counts 1, notification access 2, overlay 1; 4 means everything is granted.
        int levelCount = 0;
        // Example: usage granted, notifications off and overlay granted give 1 + 0 + 1 = 2. That
        // lands in the low case with the red header; only a total of 4 shows the success view.
        if (!usageAccessMissing) levelCount++;
        if (!notificationDisabled) levelCount += 2;
        if (!overlayMissing) levelCount += 1;
        progressView.setCurrentProgress(levelCount);
        switch (levelCount) {
            case 0:
                safeLevelText.setText(R.string.author_repair_very_low);
                // Case 0 and cases 1 to 3 differ only in the level text. A manual press that did
                // not end in auto repair shows the failure description with no title; an auto
                // repair shows the failure title and description; otherwise the plain prompt
                // appears.
                if (fixClicked && !autoRepair) {
                    pleaseFixDescribe.setText(R.string.author_repair_click_fix_defeat_describe);
                    pleaseFixTitle.setVisibility(View.GONE);
                } else if (autoRepair) {
                    pleaseFixTitle.setText(R.string.author_repair_click_fix_defeat_title);
                    pleaseFixDescribe.setText(R.string.author_repair_click_fix_defeat_describe);
                    pleaseFixTitle.setVisibility(View.VISIBLE);
                } else {
                    pleaseFixTitle.setText(R.string.author_repair_please);
                    pleaseFixDescribe.setText(R.string.author_repair_please_describe);
                    pleaseFixTitle.setVisibility(View.VISIBLE);
                }
                successView.setVisibility(View.GONE);

                bigLayout.setBackgroundColor(0xFFF05035);
                headLayout.setBackgroundColor(0xFFF05035);
                StatusBarUtil.setTranslucentStatusBarColor(this, 0xFFF05035);
                break;
            case 1:
            case 2:
            case 3:
                safeLevelText.setText(R.string.author_repair_low);
                if (fixClicked && !autoRepair) {
                    pleaseFixDescribe.setText(R.string.author_repair_click_fix_defeat_describe);
                    pleaseFixTitle.setVisibility(View.GONE);
                } else if (autoRepair) {
                    pleaseFixTitle.setText(R.string.author_repair_click_fix_defeat_title);
                    pleaseFixDescribe.setText(R.string.author_repair_click_fix_defeat_describe);
                    pleaseFixTitle.setVisibility(View.VISIBLE);
                } else {
                    pleaseFixTitle.setText(R.string.author_repair_please);
                    pleaseFixDescribe.setText(R.string.author_repair_please_describe);
                    pleaseFixTitle.setVisibility(View.VISIBLE);
                }
                successView.setVisibility(View.GONE);
                bigLayout.setBackgroundColor(0xFFF05035);
                headLayout.setBackgroundColor(0xFFF05035);
                StatusBarUtil.setTranslucentStatusBarColor(this, 0xFFF05035);
                break;
            case 4:
                safeLevelText.setText(R.string.author_repair_high);
                pleaseFixTitle.setText(R.string.author_repair_success_title);
                pleaseFixDescribe.setText(R.string.author_repair_success_describe);
                pleaseFixDescribe.setVisibility(View.GONE);
                // Shown only at level 4. Clicking it finishes the activity through onClick.
                successView.setVisibility(View.VISIBLE);
                bigLayout.setBackgroundColor(0xFF0BA93B);
                headLayout.setBackgroundColor(0xFF0BA93B);
                StatusBarUtil.setTranslucentStatusBarColor(this, 0xFF0BA93B);
                break;
        }
    }


    /**
     * Types 1 and 3 title the window with the app name, type 2 with the accessibility service
     * name, and other types are ignored. One window is created lazily and reused; it is dismissed
     * on the next resume or on a home click.
     */
    public void onEventMainThread(ToastEvent event) {
        switch (event.getToastType()) {
            case 1:
            case 3:
                if (messageDialog == null) {
                    messageDialog = new AuthorToastWindow(this);
                }
                messageDialog.setNMtitle(R.string.app_name);
                messageDialog.show();
                break;
            case 2:
                if (messageDialog == null) {
                    messageDialog = new AuthorToastWindow(this);
                }
                messageDialog.setNMtitle(R.string.accessibility_service_name);
                messageDialog.show();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventOnHomeClick event) {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both the pending startAutoFix step and recheckRunnable, so neither runs against
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        unregisterEvent();
        // Turns the service flag off and drops the receiver. Any exception here is ignored so the
        // rest of destruction still goes ahead.
        try {
            PowerAccessibilityService.setCando(this, false);
            PowerAccessibilityService.removeCallback(this, accessibilityReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Binds every view by id. The casts require those ids to name TextViews or the
     * AuthorProgressView; otherwise a ClassCastException is thrown during onCreate.
     */
    private void findViews() {
        backButton = findViewById(R.id.back);
        safeLevelText = (TextView) findViewById(R.id.safe_level);
        pleaseFixTitle = (TextView) findViewById(R.id.please_fix);
        pleaseFixDescribe = (TextView) findViewById(R.id.please_fix_describe);
        clickToFixButton = findViewById(R.id.click_to_fix);
        clickToFixLayout = findViewById(R.id.click_to_fix_layout);
        autoFixDefeatLayout = findViewById(R.id.auto_fix_defeat);

        usageAccessTitle1 = (TextView) findViewById(R.id.usage_access_settings_title1);
        usageAccessDescribe1 = findViewById(R.id.usage_access_settings_describe1);
        usageAccessAble1 = (TextView) findViewById(R.id.usage_access_settings_able1);
        usageAccessTitle2 = (TextView) findViewById(R.id.usage_access_settings_title2);
        usageAccessDescribe2 = findViewById(R.id.usage_access_settings_describe2);
        usageAccessAble2 = (TextView) findViewById(R.id.usage_access_settings_able2);
        usageAccessLayout = findViewById(R.id.usage_access_settings_layout);

        notificationTitle1 = (TextView) findViewById(R.id.notification_title1);
        notificationDescribe1 = findViewById(R.id.notification_describe1);
        notificationAble1 = (TextView) findViewById(R.id.notification_able1);
        notificationTitle2 = (TextView) findViewById(R.id.notification_title2);
        notificationDescribe2 = findViewById(R.id.notification_describe2);
        notificationAble2 = (TextView) findViewById(R.id.notification_able2);
        notificationLayout = findViewById(R.id.notification_layout);

        protectTitle1 = (TextView) findViewById(R.id.protect_title1);
        protectDescribe1 = findViewById(R.id.protect_describe1);
        protectAble1 = (TextView) findViewById(R.id.protect_able1);
        protectTitle2 = (TextView) findViewById(R.id.protect_title2);
        protectDescribe2 = findViewById(R.id.protect_describe2);
        protectAble2 = (TextView) findViewById(R.id.protect_able2);
        protectLayout = findViewById(R.id.protect_layout);

        floatWindowTitle1 = (TextView) findViewById(R.id.float_window_title1);
        floatWindowDescribe1 = findViewById(R.id.float_window_describe1);
        floatWindowAble1 = (TextView) findViewById(R.id.float_window_able1);
        floatWindowTitle2 = (TextView) findViewById(R.id.float_window_title2);
        floatWindowDescribe2 = findViewById(R.id.float_window_describe2);
        floatWindowAble2 = (TextView) findViewById(R.id.float_window_able2);
        floatWindowLayout = findViewById(R.id.float_window_layout);

        progressView = (AuthorProgressView) findViewById(R.id.author_progress_view);
        successView = findViewById(R.id.success);
        bigLayout = findViewById(R.id.big_layout);
        headLayout = findViewById(R.id.head_layout);
    }

    private void readIntentExtras() {
        // Reads false when the extra is absent. finishRepair relaunches this screen with it set to
        // true.
        autoRepair = getIntent().getBooleanExtra("auto_repair", false);
    }

    private void setClickListeners() {
        // The item rows get their listeners in the update methods instead, because those listeners
        // change with each grant.
        backButton.setOnClickListener(this);
        clickToFixButton.setOnClickListener(this);
        successView.setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
    }

    /**
     * Both title rows get the same text. Row 1's description is hidden in both states, and row 2's
     * shows only when access is missing. A granted item drops its click listener so it no longer
     * reacts to taps.
     */
    private void updateNotificationItem(boolean missing) {
        if (!missing) {
            notificationTitle1.setText(R.string.author_repair_notification_title_available);
            notificationDescribe1.setVisibility(View.GONE);
            notificationTitle2.setText(R.string.author_repair_notification_title_available);
            notificationDescribe2.setVisibility(View.GONE);
            notificationAble1.setText(R.string.icon_round_hook);
            notificationAble1.setTextColor(getResources().getColor(R.color.color_green));
            notificationAble2.setText(R.string.icon_round_hook);
            notificationAble2.setTextColor(getResources().getColor(R.color.color_green));
            notificationLayout.setOnClickListener(null);
            notificationLayout.setBackgroundResource(R.drawable.shape_gray_stroke);
        } else {
            notificationTitle1.setText(R.string.author_repair_notification_title);
            notificationDescribe1.setVisibility(View.GONE);
            notificationTitle2.setText(R.string.author_repair_notification_title);
            notificationDescribe2.setVisibility(View.VISIBLE);
            notificationAble1.setText(R.string.icon_firewall_exclamation_mark);
            notificationAble1.setTextColor(getResources().getColor(R.color.red));
            notificationAble2.setText(R.string.icon_firewall_right_slide);
            notificationAble2.setTextColor(getResources().getColor(R.color.gray));
            notificationLayout.setBackgroundResource(R.drawable.shape_red_stroke);
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests with code 4437, the same call the protect item makes. The empty
                    // callback means the new state is picked up only by the next onResume.
                    AuthorRepairActivity.this.getAuthority(AuthorRepairActivity.this, 3, 4437, new AuthorSuccessCallback() {
                        public void authorSuccess() {
                        }
                    });
                }
            });
        }
    }

    private void updateUsageAccessItem(boolean missing) {
        if (!missing) {
            usageAccessTitle1.setText(R.string.author_repair_access_title_available);
            usageAccessDescribe1.setVisibility(View.GONE);
            usageAccessTitle2.setText(R.string.author_repair_access_title_available);
            usageAccessDescribe2.setVisibility(View.GONE);
            usageAccessAble2.setText(R.string.icon_round_hook);
            usageAccessAble2.setTextColor(getResources().getColor(R.color.color_green));
            usageAccessAble1.setText(R.string.icon_round_hook);
            usageAccessAble1.setTextColor(getResources().getColor(R.color.color_green));
            usageAccessLayout.setOnClickListener(null);
            usageAccessLayout.setBackgroundResource(R.drawable.shape_gray_stroke);
        } else {
            usageAccessTitle1.setText(R.string.author_repair_access_title);
            usageAccessDescribe1.setVisibility(View.GONE);
            usageAccessTitle2.setText(R.string.author_repair_access_title);
            usageAccessDescribe2.setVisibility(View.VISIBLE);
            usageAccessAble1.setText(R.string.icon_firewall_exclamation_mark);
            usageAccessAble1.setTextColor(getResources().getColor(R.color.red));
            usageAccessAble2.setText(R.string.icon_firewall_right_slide);
            usageAccessAble2.setTextColor(getResources().getColor(R.color.gray));
            usageAccessLayout.setBackgroundResource(R.drawable.shape_red_stroke);
            usageAccessLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // READ_PHONE_STATE is asked for first because usageAccessMissing also depends
                    // on it. Only after that grant is usage access requested with code 4436. Its
                    // success posts EventRefreshTodayWeekMonthData and EventForcedUpdateTraffic.
                    PermissionHintRequester.with(AuthorRepairActivity.this)
                            .permission(Manifest.permission.READ_PHONE_STATE)
                            .addGrantedSuccessCallBack(new PermissionHintRequester.GrantSuccessCallback() {
                                @Override
                                public void grantedSuccess(String permissionName) {
                                    AuthorRepairActivity.this.getAuthority(AuthorRepairActivity.this, 1, 4436, new AuthorSuccessCallback() {
                                        @Override
                                        public void authorSuccess() {
                                            StickyEvent.postRemoteAndLoal(new EventRefreshTodayWeekMonthData(), false);
                                            StickyEvent.postRemoteAndLoal(new EventForcedUpdateTraffic(), false);
                                        }
                                    });
                                }
                            }).request();

                }
            });
        }
    }

    /**
     * Mirrors updateNotificationItem, including the 4437 request on click, and is driven by the
     * same notification flag.
     */
    private void updateProtectItem(boolean missing) {
        if (!missing) {
            protectTitle1.setText(R.string.author_repair_protect_title_available);
            protectDescribe1.setVisibility(View.GONE);
            protectTitle2.setText(R.string.author_repair_protect_title_available);
            protectDescribe2.setVisibility(View.GONE);
            protectAble1.setText(R.string.icon_round_hook);
            protectAble1.setTextColor(getResources().getColor(R.color.color_green));
            protectAble2.setText(R.string.icon_round_hook);
            protectAble2.setTextColor(getResources().getColor(R.color.color_green));
            protectLayout.setOnClickListener(null);
            protectLayout.setBackgroundResource(R.drawable.shape_gray_stroke);
        } else {
            protectTitle1.setText(R.string.author_repair_protect_title);
            protectDescribe1.setVisibility(View.GONE);
            protectTitle2.setText(R.string.author_repair_protect_title);
            protectDescribe2.setVisibility(View.VISIBLE);
            protectAble1.setText(R.string.icon_firewall_exclamation_mark);
            protectAble1.setTextColor(getResources().getColor(R.color.red));
            protectAble2.setText(R.string.icon_firewall_right_slide);
            protectAble2.setTextColor(getResources().getColor(R.color.gray));
            protectLayout.setBackgroundResource(R.drawable.shape_red_stroke);
            protectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthorRepairActivity.this.getAuthority(AuthorRepairActivity.this, 3, 4437, new AuthorSuccessCallback() {
                        public void authorSuccess() {
                        }
                    });

                }
            });
        }
    }

    /**
     * The titles are the same in both states; only the icons, description, border and click action
     * change. A click opens the overlay permission page, and the outcome is read on the next
     * onResume.
     */
    private void updateOverlayItem(boolean missing) {
        if (!missing) {
            floatWindowTitle1.setText(R.string.draw_overlays);
            floatWindowDescribe1.setVisibility(View.GONE);
            floatWindowTitle2.setText(R.string.draw_overlays);
            floatWindowDescribe2.setVisibility(View.GONE);
            floatWindowAble1.setText(R.string.icon_round_hook);
            floatWindowAble1.setTextColor(getResources().getColor(R.color.color_green));
            floatWindowAble2.setText(R.string.icon_round_hook);
            floatWindowAble2.setTextColor(getResources().getColor(R.color.color_green));
            floatWindowLayout.setOnClickListener(null);
            floatWindowLayout.setBackgroundResource(R.drawable.shape_gray_stroke);
        } else {
            floatWindowTitle1.setText(R.string.draw_overlays);
            floatWindowDescribe1.setVisibility(View.GONE);
            floatWindowTitle2.setText(R.string.draw_overlays);
            floatWindowDescribe2.setVisibility(View.VISIBLE);
            floatWindowAble1.setText(R.string.icon_firewall_exclamation_mark);
            floatWindowAble1.setTextColor(getResources().getColor(R.color.red));
            floatWindowAble2.setText(R.string.icon_firewall_right_slide);
            floatWindowAble2.setTextColor(getResources().getColor(R.color.gray));
            floatWindowLayout.setBackgroundResource(R.drawable.shape_red_stroke);
            floatWindowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OverlayPermissionChecker.showWindowPermissionSettingPage(AuthorRepairActivity.this);
                }
            });
        }
    }

    /**
     * The parameter shadows the field and receives autoRepair || fixClicked from onResume. The
     * false branch also hides successView, which updateSafeLevel may show again straight
     * afterwards.
     */
    private void updateFixButtons(boolean fixClicked) {
        if (fixClicked) {
            autoFixDefeatLayout.setVisibility(View.VISIBLE);
            clickToFixLayout.setVisibility(View.GONE);
            clickToFixButton.setVisibility(View.GONE);
        } else {
            autoFixDefeatLayout.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            clickToFixLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.about:
                AuthorRepairDialog authorRepairDialog = new AuthorRepairDialog(this);
                authorRepairDialog.show();
                break;
            case R.id.success:
                this.finish();
                break;
            case R.id.click_to_fix:
                // Set before any branch, so onResume can continue the flow after the overlay page
                // or report a failure.
                fixClicked = true;
                // Overlay permission comes first, and the flow continues in onResume once it is
                // granted. With overlay granted, a running accessibility service starts the flow
                // now; otherwise the service is requested with code 1586, and onActivityResult
                // takes it from there.
                if (!OverlayPermissionChecker.canDrawOverlays(this)) {
                    OverlayPermissionChecker.showWindowPermissionSettingPage(this);
                } else if (PowerAccessibilityService.isEnabled(this)) {
                    startAutoFix();
                } else {
                    getAuthority(this, 2, 1586);
                }
                break;
        }
    }

    /**
     * Example timeline: the toast appears at 0 ms, the settings page opens at 1000 ms, and
     * recheckRunnable fires at 4000 ms unless the accessibility broadcast ends the flow first.
     */
    private void startAutoFix() {
        flowStarted = true;
        usageAccessGrantedAtStart = PermissionUtils.isUsageStatsPermissionGranted(this);
        notificationGrantedAtStart = AppUtils.isEnabledNotification(this);

        permissionToast = new PermissionToast(this)
                .addPermissionToastCallBack(this)
                .show();
        handler.postDelayed(new Runnable() {
            public void run() {

                // Pages are tried in the order usage access, notification access, overlay, and
                // only the first missing one opens. The two snapshots decide the first two
                // choices, while overlay is checked live.
                if (!usageAccessGrantedAtStart) {
                    PermissionUtils.showUsageAccessSettings(AuthorRepairActivity.this);

                } else if (!notificationGrantedAtStart) {
                    notificationSettingsShown = true;
                    PermissionUtils.showNotificationAccessSettings(AuthorRepairActivity.this);
                } else if (!OverlayPermissionChecker.canDrawOverlays(AuthorRepairActivity.this)) {
                    overlaySettingsShown = true;
                    OverlayPermissionChecker.showWindowPermissionSettingPage(AuthorRepairActivity.this);
                } else {
                    // Nothing is missing, so the page closes without arming the callback and
                    // recheck below.
                    if (permissionToast != null) {
                        permissionToast.dismiss();
                    }
                    finish();
                    return;
                }
                // Armed only after a page has opened. Whichever comes first, the receiver's
                // broadcast or the 3000 ms recheck, calls finishRepair.
                PowerAccessibilityService.addCallback(AuthorRepairActivity.this, accessibilityReceiver);
                PowerAccessibilityService.setCando(AuthorRepairActivity.this, true);
                handler.postDelayed(recheckRunnable, 3000);
            }
        }, 1000);
    }

    private void finishRepair(boolean accessibilitySuccess) {
        // Gives notification access one more chance when it is still off and its page has not been
        // opened. The timer is cancelled, activities started with codes 4436 and 6324 are closed,
        // and the service flag is turned off and on again. Then notification settings opens and a
        // fresh 3000 ms recheck is armed. Since notificationSettingsShown is then true, the next
        // call takes the ending branch.
        if (!notificationSettingsShown && !AppUtils.isEnabledNotification(this)) {

            handler.removeCallbacks(recheckRunnable);
            finishActivity(4436);
            finishActivity(6324);
            notificationSettingsShown = true;
            PowerAccessibilityService.setCando(this, false);
            PowerAccessibilityService.setCando(this, true);
            PermissionUtils.showNotificationAccessSettings(this);
            handler.postDelayed(recheckRunnable, 3000);
        } else {
            // autoRepair is set first, so this instance also shows the repair-result texts if it
            // is resumed.
            autoRepair = true;
            PowerAccessibilityService.setCando(this, false);
            if (!usageAccessGrantedAtStart && AppUtils.isEnabledNotification(this))
                usageAccessGrantedAtStart = true;
            if (!notificationGrantedAtStart && AppUtils.isEnabledNotification(this))
                notificationGrantedAtStart = true;
            handler.removeCallbacks(recheckRunnable);
            // finishActivity closes any activity this one started with the given request code.
            // 4436 and 4437 are the codes used by the item requests above.
            finishActivity(4436);
            finishActivity(4437);
            finishActivity(6324);
            // CLEAR_TOP removes activities stacked above this screen. A newly created instance
            // reads autoRepair as true in readIntentExtras.
            Intent intent = FamilyNavigator.getToAuthorRepairActivityIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("auto_repair", true);
            startActivity(intent);
            if (permissionToast != null) {
                permissionToast.dismiss();
            }
            // Only the timeout path shows a result toast, and AppUtils.needAuthor chooses between
            // the failure text and the success text.
            if (!accessibilitySuccess) {
                if (AppUtils.needAuthor(this)) {
                    Toast.makeText(this, R.string.author_repair_toast_defeat, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.author_repair_toast_success, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Left empty; the flow dismisses the toast itself in startAutoFix and finishRepair.
     */
    @Override
    public void dismiss() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1586, made while the accessibility service was off, is handled. Results for
        // 4436 and 4437 are ignored here and show up through the grant checks in onResume.
        switch (requestCode) {
            case 1586:
                if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                    startAutoFix();
                }
                break;
        }
    }


}
