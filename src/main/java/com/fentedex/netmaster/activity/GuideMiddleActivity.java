/*
 * Shows the guide check result: an issue count, a collapsible list of risk items whose checkboxes
 * are tied to a master checkbox, a row offering real-time protection, and a resolve button. On
 * creation it hides rows already handled. If real-time protection is off, it opens a dialog about
 * it and stores the app's version name. Resolving may turn smart lock on, then after a short delay
 * goes to the guide result page and finishes. Both back paths ask for confirmation, and confirming
 * goes to the main screen.
 */
package com.fentedex.netmaster.activity;

import android.animation.TypeEvaluator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import unnamed.AnimatorUtil;
import unnamed.AppUtils;
import unnamed.GuideNavigator;
import unnamed.FamilyNavigator;
import unnamed.NewUserRecorder;
import unnamed.RealTimeProtectDialog;
import unnamed.ScreenLockDisableDialog;
import unnamed.SettingsManager;
import unnamed.StatusBarUtil;

public class GuideMiddleActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ScrollView scrollView;

    private TextView issuesText;
    private View riskLayout;
    private CheckBox riskCheckBox;
    private View networkSafeLayout;
    private CheckBox networkSafeCheckBox;
    private View networkRiskLayout;
    private CheckBox networkRiskCheckBox;
    private View smartLockLayout;
    private CheckBox smartLockCheckBox;

    private View itemLayout;
    private TextView arrowText;
    private View realTimeProtectLayout;
    private View realTimeProtectButton;
    /**
     * Starts at four and drops by one when smart lock is already on.
     */
    private int issueCount = 4;

    private View resolveButton;
    private TextView resolveText;
    private View progressBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_middle);
        StatusBarUtil.setTranslucentStatusBarColor(this, 0xFFE54646);
        // Views are found before showIssues, whose dialog callbacks scroll and animate them,
        // and before listeners are bound.
        findViews();
        showIssues();
        bindListeners();
        FlurryAgent.logEvent("引导检测——检测结果——展示");
    }

    private void findViews() {
        issuesText = (TextView) findViewById(R.id.issues_text);
        riskLayout = findViewById(R.id.risk_layout);
        riskCheckBox = (CheckBox) findViewById(R.id.risk_check_box);
        networkSafeLayout = findViewById(R.id.network_safe_layout);
        networkSafeCheckBox = (CheckBox) findViewById(R.id.network_safe_check_box);
        networkRiskLayout = findViewById(R.id.network_risk_layout);
        networkRiskCheckBox = (CheckBox) findViewById(R.id.network_risk_check_box);
        realTimeProtectLayout = findViewById(R.id.real_time_protect_layout);
        realTimeProtectButton = findViewById(R.id.real_time_protect_button);
        smartLockLayout = findViewById(R.id.smart_lock_layout);
        smartLockCheckBox = (CheckBox) findViewById(R.id.smart_lock_check_box);
        resolveButton = findViewById(R.id.resolve_button);
        itemLayout = findViewById(R.id.item_layout);
        resolveText = (TextView) findViewById(R.id.resolve_text);
        progressBar = findViewById(R.id.progress_bar);
        arrowText = (TextView) findViewById(R.id.arrow_text);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 6);
    }

    private void showIssues() {
        // Smart lock already on hides its row and lowers the count; only when it is off is its
        // display logged.
        if (AppUtils.isSmartlockOpen(this)) {
            smartLockLayout.setVisibility(View.GONE);
            issueCount--;
        } else {
            FlurryAgent.logEvent("引导检测——检测结果———smartLock展示");
        }
        if (SettingsManager.getSettingInstance(this).getRealTimeProtect(false)) {
            realTimeProtectLayout.setVisibility(View.GONE);
        }
        // Uses issueCount after the smart lock adjustment, e.g. 3 when smart lock is already on.
        issuesText.setText(String.format(getString(R.string.check_guide_issues), issueCount));
        if (!SettingsManager.getSettingInstance(this).getRealTimeProtect(false)) {
            // Opening from the dialog turns protection on just like the row's button, while
            // cancelling scrolls one page down.
            RealTimeProtectDialog protectDialog = new RealTimeProtectDialog(this, new RealTimeProtectDialog.ProtectListener() {
                @Override public void onOpen() {
                    enableRealTimeProtect();
                }

                @Override public void onCancel() {
                    scrollDownOnePage();
                }
            });
            protectDialog.setTitle(R.string.check_result);
            protectDialog.show();
            PackageManager packageManager = getPackageManager();
            try {
                String version = packageManager.getPackageInfo(getPackageName(),
                        0).versionName;
                // last_version is written only on this path; a missing package is printed and
                // skipped.
                SettingsManager.getSettingInstance(this).setString("last_version", version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void scrollDownOnePage() {
        // Scrolls by the scroll view's own visible height, one screenful.
        scrollView.smoothScrollBy(0, scrollView.getHeight());
    }

    private void bindListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        riskCheckBox.setOnClickListener(this);
        riskLayout.setOnClickListener(this);
        resolveButton.setOnClickListener(this);
        realTimeProtectButton.setOnClickListener(this);
        networkSafeCheckBox.setOnCheckedChangeListener(this);
        networkRiskCheckBox.setOnCheckedChangeListener(this);
        smartLockCheckBox.setOnCheckedChangeListener(this);
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The master box follows the three item boxes: it is checked only while all three are
        // checked, and a change to any of them recomputes it.
        if (networkRiskCheckBox.isChecked() && networkSafeCheckBox.isChecked() && smartLockCheckBox.isChecked()) {
            riskCheckBox.setChecked(true);
        } else {
            riskCheckBox.setChecked(false);
        }
    }

    @Override public void onClick(View v) {
        // Read before the switch; for a click on the master box the box has already toggled, so
        // this is its new state, which is then pushed to the items.
        boolean isRisk = riskCheckBox.isChecked();
        switch (v.getId()) {
        case R.id.back:
            showQuitDialog();
            break;
        case R.id.risk_layout:
            // Toggles the item list and swaps the arrow icon; it scrolls down one page only when
            // expanding.
            if (itemLayout.getVisibility() == View.VISIBLE) {
                itemLayout.setVisibility(View.GONE);
                arrowText.setText(R.string.icon_up_arrow2);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
                arrowText.setText(R.string.icon_arrow_down);
                scrollDownOnePage();
            }
            break;
        case R.id.risk_check_box:
            riskCheckBox.setChecked(isRisk);
            // Each item update fires onCheckedChanged, which may flip the master box between
            // steps. When smart lock is already on, its box is left as it was, so the master's
            // final state then depends on that box.
            networkSafeCheckBox.setChecked(isRisk);
            networkRiskCheckBox.setChecked(isRisk);
            if (!AppUtils.isSmartlockOpen(this)) {
                smartLockCheckBox.setChecked(isRisk);
            }
            break;
        case R.id.real_time_protect_button:
            FlurryAgent.logEvent("引导检测——检测结果———开启实时保护");
            enableRealTimeProtect();
            break;
        case R.id.resolve_button:
            FlurryAgent.logEvent("引导检测——检测结果———一键解决");
            NewUserRecorder.pendAction(ApplicationEx.getInstance(), 68);
            // Made unclickable so a second tap cannot start another delayed navigation.
            resolveButton.setClickable(false);
            if (smartLockCheckBox.isChecked() && !AppUtils.isSmartlockOpen(this)) {
                AppUtils.setSmartlockOpen(this, true);
                FlurryAgent.logEvent("引导检测——检测结果———开启smartLock");
            }
            // After 1.5 seconds, during which the resolving text and progress bar show, goes to
            // the guide result page and finishes.
            resolveText.postDelayed(new Runnable() {
                @Override public void run() {
                    GuideNavigator.guidePageToResult(GuideMiddleActivity.this, true);
                    GuideMiddleActivity.this.finish();
                }
            }, 1500);
            resolveText.setText(R.string.check_guide_button_text_resolving);
            progressBar.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void enableRealTimeProtect() {
        // The setting is saved at once; the 500ms animation only slides the row from x = 0 to x =
        // its width (x = 400 at fraction 0.5 for an 800px row), then hides it with GONE.
        SettingsManager.getSettingInstance(this).setRealTimeProtect(true);
        AnimatorUtil.newValueAnimator(500, new TypeEvaluator() {
            @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
                realTimeProtectLayout.setX(realTimeProtectLayout.getWidth() * fraction);
                return null;
            }
        }, new AnimatorUtil.AnimatorEndListener() {
            @Override public void onAnimatorEnd() {
                realTimeProtectLayout.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Doesn't call super, so back always goes through the quit dialog instead of closing the page.
     */
    @Override public void onBackPressed() {
        showQuitDialog();
    }

    private void showQuitDialog() {
        ScreenLockDisableDialog screenLockDialog = new ScreenLockDisableDialog(this, new ScreenLockDisableDialog.ScreenLockDisableListener() {
            // Confirming records action 67, goes to the main screen and finishes; dismissing keeps
            // the user here.
            @Override public void doDisable() {
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 67);
                FamilyNavigator.toMainFromLaunch(GuideMiddleActivity.this);
                finish();
            }

            @Override public void onDismiss() {
            }
        });
        screenLockDialog.setContent(R.string.a_u_sure_quit);
        screenLockDialog.setTitle(R.string.check_in_danger);
        screenLockDialog.setIcon(R.drawable.shape_red_circle, R.string.icon_shield_flash2);
        screenLockDialog.show();
    }
}
