/*
 * Edits the mobile data plan: the total allowance, the amount used so far and the monthly renewal
 * day, all kept through SettingsManager and DataPlanCalculator. onCreate binds the views, then
 * loadPlan reads the stored values and fills the inputs, estimating usage from the day of the
 * month when none is stored, and initListeners wires the unit toggles, the text watchers and a
 * grid of days 1 to 31 whose DayAdapter highlights the entry equal to renewDay. The totalInGb and
 * usedInGb flags, switched by selectGbUnit and selectMbUnit, decide whether typed numbers are read
 * as gigabytes or megabytes. validateAndSave converts both inputs to bytes and checks their ranges
 * before saveAndReturn persists the plan, posts events and opens the result screen.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolbarWarningState;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.CustomCheckBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.StatusBarUtil;
import unnamed.LayoutUtils;
import unnamed.NewUserRecorder;
import unnamed.AppRunningUtils;
import unnamed.FileSizeFormatter;
import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.StickyEvent;
import unnamed.DataPlanResult;
import unnamed.DataPlanCalculator;
import unnamed.SettingsManager;
import unnamed.AppUtils;

public class DataPlanSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Plan size in bytes; -1 means no stored plan. loadPlan turns a stored -1 into 0, and
     * validateAndSave sets -1 again when the entered total is zero, which clears the plan.
     */
    private long totalDataFlow = -1;
    /**
     * Used amount in bytes; a stored -1 makes loadPlan replace it with estimateUsedFlow and set
     * usedFlowEstimated.
     */
    private long usedDataFlow = -1;
    /**
     * Strings "1" to "31" from getData; grid positions index into this list.
     */
    private List<String> dayList;
    private View smartlockLayout;
    private CustomCheckBox smartlockCheckBox;
    private boolean useNetworkStats;
    /**
     * When true, editing the total re-estimates the used amount in the total watcher.
     */
    private boolean usedFlowEstimated = false;
    private TextView planTitleText;
    private TextView planSetText;
    private LinearLayout planSetLayout;
    private TextView usedSetText;
    private LinearLayout usedSetLayout;
    private TextView renewDayHint;
    /**
     * Held as a string so DayAdapter can compare it directly with dayList entries;
     * formatOrdinalDay and saveAndReturn parse it with Integer.parseInt, so it must hold digits or
     * "-1".
     */
    private String renewDay = "1";
    private TextView usedHintText;
    private GridView dayGridView;
    private DayAdapter dayAdapter;
    private View usedEditButton;
    private View renewEditButton;
    private View planModifyLayout;
    private Button saveButton;
    private EditText totalDataInput;
    private EditText usedDataInput;
    /**
     * Unit of the total input, gigabytes when true and megabytes when false; read by
     * splitValueAndUnit, setUsedFromTotal and validateAndSave.
     */
    private boolean totalInGb = true;
    /**
     * Same role for the used input, read by the used watcher and validateAndSave.
     */
    private boolean usedInGb = true;
    private View totalGbLayout;
    private View totalMbLayout;
    private View usedGbLayout;
    private View usedMbLayout;
    private SettingsManager settingsManager;
    private TextView totalGbLabel;
    private TextView totalMbLabel;
    private TextView usedGbLabel;
    private TextView usedMbLabel;
    private TextView planValueText;
    private TextView planUnitText;
    private ActionBar actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are reset before findViews binds the views. loadPlan and
        // initListeners both use those views, so findViews must run first or they hit null
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_plan_setting);
        StatusBarUtil.translucentStatusBar(this);
        settingsManager = SettingsManager.getSettingInstance(this);
        renewDay = "1";
        totalDataFlow = -1;
        usedDataFlow = -1;
        totalInGb = true;
        usedInGb = true;
        usedFlowEstimated = false;
        findViews();
        loadPlan();
        initListeners();
    }

    /**
     * Binds every view and shows placeholder hints (zero used, renewal on day 1) until
     * loadPlan fills in the stored values.
     */
    private void findViews() {
        planTitleText = (TextView) findViewById(R.id.tv_plantxt);
        planSetText = (TextView) findViewById(R.id.tv_planset);
        planSetLayout = (LinearLayout) findViewById(R.id.ll_planset);
        usedSetText = (TextView) findViewById(R.id.tv_usedset);
        usedSetLayout = (LinearLayout) findViewById(R.id.ll_usedset);
        usedHintText = (TextView) findViewById(R.id.tv_usedsethint);
        String used = getString(R.string.data_plan_used_html);
        // Shows a zero formatted by AppRunningUtils.formatNumber until loadPlan writes the real
        // used value.
        usedHintText.setText(Html.fromHtml(String.format(used, AppRunningUtils.formatNumber(this, 0.0f))));

        renewDayHint = (TextView) findViewById(R.id.tv_renewdayhint);
        String renewed = formatOrdinalDay(Integer.parseInt(renewDay));
        String renew = getString(R.string.data_plan_renew_html);
        renewDayHint.setText(Html.fromHtml(String.format(renew, renewed)));

        planModifyLayout = findViewById(R.id.ll_planmodify);
        usedEditButton = findViewById(R.id.iv_usededitbt);
        renewEditButton = findViewById(R.id.iv_reneweditbt);

        totalDataInput = (EditText) findViewById(R.id.et_total_data_plan);
        usedDataInput = (EditText) findViewById(R.id.et_used_data);

        saveButton = (Button) findViewById(R.id.btn_dataplan_set);
        totalGbLayout = findViewById(R.id.ll_totalgb);
        totalMbLayout = findViewById(R.id.ll_totalmb);
        usedGbLayout = findViewById(R.id.ll_usedgb);
        usedMbLayout = findViewById(R.id.ll_usedmb);

        totalGbLabel = (TextView) findViewById(R.id.tv_totalgb);
        totalMbLabel = (TextView) findViewById(R.id.tv_totalmb);
        usedGbLabel = (TextView) findViewById(R.id.tv_usedgb);
        usedMbLabel = (TextView) findViewById(R.id.tv_usedmb);
        planValueText = (TextView) findViewById(R.id.tv_planvalue);
        planUnitText = (TextView) findViewById(R.id.tv_planunit);

        actionBarView = (ActionBar) findViewById(R.id.actionbar);

        dayGridView = (GridView) findViewById(R.id.gv_days);
        // A transparent selector leaves DayAdapter's blue circle as the only mark on the chosen
        // day.
        dayGridView.setSelector(getResources().getDrawable(
                android.R.color.transparent));

        smartlockLayout = findViewById(R.id.layout_smartlock);
        smartlockCheckBox = (CustomCheckBox) findViewById(R.id.smartlock_checkbox);
    }




    /**
     * Builds a fresh list of the 31 day numbers on every call, independent of the current month's
     * length.
     */
    public List<String> getData() {
        List<String> data = new ArrayList<String>();

        for (int i = 1; i <= 31; i++) {
            data.add(String.valueOf(i));
        }

        return data;
    }

    /**
     * Unit selection uses 1 GiB (1073741824 bytes) as the cut: a stored 2 GiB total selects GB,
     * while 500 MiB selects MB. Any exception is caught and printed, leaving the later views with
     * their placeholder values, and refreshSmartlockState still runs afterwards.
     */
    private void loadPlan() {
        useNetworkStats = AppUtils.isUseNetworkStats();
        try {
            if (settingsManager != null) {
                totalDataFlow = settingsManager.getLong("total_data_flow", -1L);
                usedDataFlow = settingsManager.getLong("use_data_flow", -1L);
                if (totalDataFlow == -1) {
                    totalDataFlow = 0;
                }
                // 1024 * 1024 * 1024 equals 1073741824, which still fits in an int, so the product
                // does not overflow before the long comparison.
                if (totalDataFlow >= 1024 * 1024 * 1024) {
                    selectGbUnit(totalGbLabel, totalMbLabel, 1);
                } else {
                    selectMbUnit(totalGbLabel, totalMbLabel, 1);
                }
                // When no used amount is stored, estimateUsedFlow runs here, after totalDataFlow
                // is loaded, because its estimate is based on that total.
                if (usedDataFlow == -1) {
                    usedFlowEstimated = true;
                    usedDataFlow = estimateUsedFlow();
                }
                if (usedDataFlow < 1024 * 1024 * 1024) {
                    selectMbUnit(usedGbLabel, usedMbLabel, 2);
                    String used = getString(R.string.data_plan_used_html);
                    usedHintText.setText(Html.fromHtml(String.format(used, FileSizeFormatter.formatFileSizeInteger(this, usedDataFlow)[0] + " " + getString(R.string.megabyteShort))));
                } else {
                    selectGbUnit(usedGbLabel, usedMbLabel, 2);
                    String used = getString(R.string.data_plan_used_html);
                    usedHintText.setText(Html.fromHtml(String.format(used, FileSizeFormatter.formatFileSizeInteger(this, usedDataFlow)[0] + " " + getString(R.string.gigabyteShort))));
                }
                // A zero total means no plan, so the modify row is hidden and the input section is
                // shown open.
                if (totalDataFlow == 0) {
                    planModifyLayout.setVisibility(View.GONE);
                    planSetLayout.setVisibility(View.VISIBLE);
                } else {
                    // Element 0 of the formatter result is shown as the number; the unit label
                    // comes from totalInGb, which selectGbUnit or selectMbUnit set just above.
                    planValueText.setText(FileSizeFormatter.formatFileSizeInteger(this, totalDataFlow)[0]);
                    if (totalInGb) {
                        planUnitText.setText(getString(R.string.gigabyteShort));
                    } else {
                        planUnitText.setText(getString(R.string.megabyteShort));
                    }
                }

                // These setText calls run before initListeners registers the text watchers, so
                // they trigger neither the live preview nor re-estimation.
                totalDataInput.setText(FileSizeFormatter.formatFileSizeInteger(this, totalDataFlow)[0]);
                usedDataInput.setText(FileSizeFormatter.formatFileSizeInteger(this, usedDataFlow)[0]);

                // A stored -1 means no renewal day was saved, and day 1 is used instead.
                renewDay = String.valueOf(settingsManager.getInt("data_plan_renews_day", -1));
                if (renewDay.equals("-1")) {
                    renewDay = "1";
                }

                String renewed = formatOrdinalDay(Integer.parseInt(renewDay));
                String renew = getString(R.string.data_plan_renew_html);
                renewDayHint.setText(Html.fromHtml(String.format(renew, renewed)));
            }

            // The adapter is created after renewDay holds its final value, so the first draw
            // highlights the right day.
            dayList = getData();
            dayAdapter = new DayAdapter(this, dayList);
            dayGridView.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
            // Lowercased with the English locale so the result does not depend on the device's
            // case rules.
            planTitleText.setText(String.valueOf(getResources().getText(R.string.data_plan_mobile_plan)).toLowerCase(Locale.ENGLISH));

        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshSmartlockState();
    }

    @SuppressLint("DefaultLocale")
    private String formatOrdinalDay(int day) {
        Locale locale = LayoutUtils.getLocale(this);
        String language = locale.getLanguage();
        String result = "";
        if ("ko".equals(language) || "tr".equals(language) || "ja".equals(language)) {
            result = String.valueOf(day);
        } else if (day >= 10 && ((day % 100) / 10) == 1) {
            result = String.format("%dth", day);
        } else {
            // Otherwise the last digit decides: 1 and 21 give 1st and 21st, 22 gives 22nd, 23
            // gives 23rd, 24 gives 24th and 30 gives 30th.
            switch ((day % 10)) {
                case 1:
                    result = String.format("%dst", day);
                    break;
                case 2:
                    result = String.format("%dnd", day);
                    break;
                case 3:
                    result = String.format("%drd", day);
                    break;
                default:
                    result = String.format("%dth", day);
                    break;
            }
        }
        return result;
    }

    /**
     * Registers all listeners. It needs every view bound by findViews.
     */
    private void initListeners() {
        usedEditButton.setOnClickListener(this);
        renewEditButton.setOnClickListener(this);
        planModifyLayout.setOnClickListener(this);
        totalGbLayout.setOnClickListener(this);
        totalMbLayout.setOnClickListener(this);
        usedGbLayout.setOnClickListener(this);
        usedMbLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        smartlockCheckBox.setOnClickListener(this);
        actionBarView.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The hint is built from the tapped cell's displayed text, while renewDay below
                // comes from dayList at the same position.
                String choiceDay = String.valueOf(((TextView) view.findViewById(R.id.tv_days)).getText());
                String renewd = formatOrdinalDay(Integer.parseInt(choiceDay));
                String renew = getString(R.string.data_plan_renew_html);
                renewDayHint.setText(Html.fromHtml(String.format(renew, renewd)));

                // dayList is normally set in loadPlan. It is rebuilt here in case loading
                // threw before that point.
                if (dayList == null) {
                    dayList = getData();
                }
                // Taking the value from dayList keeps it equal to the strings DayAdapter compares
                // against, and the following notify call redraws the highlight.
                renewDay = dayList.get(position);
                dayAdapter.notifyDataSetChanged();
            }
        });
        totalDataInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String totalDataText = s.toString();
                    // The plan preview mirrors each keystroke with the unit from totalInGb; empty
                    // text shows a formatted zero.
                    String[] splitTotal = splitValueAndUnit(totalDataText, totalInGb);
                    planValueText.setText(splitTotal[0]);
                    planUnitText.setText(splitTotal[1]);
                    // Only while the used value was estimated and useNetworkStats is false: each edit
                    // of the total re-estimates the used amount and overwrites the used input.
                    // Text that fails to parse is caught and leaves the used value unchanged.
                    if (usedFlowEstimated && !useNetworkStats) {
                        splitTotal[0] = AppRunningUtils.formatPoint(splitTotal[0]);
                        setUsedFromTotal(Float.parseFloat(AppRunningUtils.Arabic2IntString(splitTotal[0])));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        usedDataInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String usedDataText = s.toString();
                    // Only the hint changes here; usedDataFlow is computed from this input when
                    // saving.
                    String[] splitTotal = splitValueAndUnit(usedDataText, usedInGb);
                    String used = getString(R.string.data_plan_used_html);
                    usedHintText.setText(Html.fromHtml(String.format(used, splitTotal[0] + " " + splitTotal[1])));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns the pair {value, unit}. For example "5" with inGB true gives {"5", gigabyteShort},
     * and "" gives a formatted zero with the same unit.
     */
    private String[] splitValueAndUnit(String dataTxt, boolean inGB) {
        String unitString = inGB ? getString(R.string.gigabyteShort) : getString(R.string.megabyteShort);
        String value = TextUtils.isEmpty(dataTxt) ? AppRunningUtils.formatNumber(this, 0.0f) : dataTxt;
        return new String[]{value, unitString};
    }

    // Estimates usage as 80% of the plan scaled by the elapsed part of the month
    private void setUsedFromTotal(float totalValue) {
        if (totalInGb) {
            usedDataFlow = (long) (1024f * 1024f * 1024f * totalValue);
        } else {
            usedDataFlow = (long) (1024f * 1024f * totalValue);
        }
        usedDataFlow = (long) (usedDataFlow * 0.8 * getMonthProgress());
        // The estimate is never allowed below the stored last_total_data_flow value.
        long lastDataFlow = settingsManager.getLong("last_total_data_flow", 0);
        if (usedDataFlow < lastDataFlow) {
            usedDataFlow = lastDataFlow;
        }
        String usebuf = FileSizeFormatter.formatFileSizeInteger(this, usedDataFlow)[0];
        if (usedDataFlow < 1024 * 1024 * 1024) {
            selectMbUnit(usedGbLabel, usedMbLabel, 2);
            String used = getString(R.string.data_plan_used_html);
            usedHintText.setText(Html.fromHtml(String.format(used, usebuf + " " + getString(R.string.megabyteShort))));
        } else {
            selectGbUnit(usedGbLabel, usedMbLabel, 2);
            String used = getString(R.string.data_plan_used_html);
            usedHintText.setText(Html.fromHtml(String.format(used, usebuf + " " + getString(R.string.gigabyteShort))));
        }
        // Writing this input fires the used watcher, which rebuilds the hint using usedInGb, which
        // was set just above.
        usedDataInput.setText(usebuf);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 24);
    }

    /**
     * A GONE view is expanded and any other view collapsed; exceptions from either are caught and
     * dropped.
     */
    private void toggleVisibility(View layout) {
        try {
            if (layout.getVisibility() == View.GONE) {
                expandView(layout);
            } else {
                collapseView(layout);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Animates from the current height to 0 over 400 ms and sets GONE when the animation ends; the
     * layout height stays 0, so expandView must set it again.
     */
    private void collapseView(final View v) {
        int finalHeight = v.getHeight();
        ValueAnimator mAnimator = animateViewHeight(finalHeight, 0, v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
        });

        mAnimator.setDuration(400);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.start();
    }

    private void expandView(View v) {
        v.setVisibility(View.VISIBLE);
        // measure(0, 0) passes unspecified specs, so getMeasuredHeight gives the view's natural
        // height as the expand target.
        v.measure(0, 0);
        int height = v.getMeasuredHeight();
        ValueAnimator mAnimator = null;
        // The day grid expands to a fixed 200 dp rather than its measured height.
        if (v.getId() == R.id.gv_days) {
            mAnimator = animateViewHeight(0, AppRunningUtils.dpToPx(this, 200), v);
        } else {
            mAnimator = animateViewHeight(0, height, v);
        }
        mAnimator.setDuration(400);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.start();

    }

    /**
     * Each frame writes the animated value into the view's layout height; callers set the duration
     * and interpolator and start the animator.
     */
    private ValueAnimator animateViewHeight(int sHeight, int eHeight, final View v) {
        ValueAnimator mAnimator = ValueAnimator.ofInt(sHeight, eHeight);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = val;
                v.setLayoutParams(layoutParams);
            }
        });
        return mAnimator;
    }

    @Override
    public void onBackPressed() {
        // When isEnterToolsbar() is true, FamilyNavigator.toMain runs before this screen closes.
        if (isEnterToolsbar()) {
            FamilyNavigator.toMain(this, 3);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_planmodify:
                toggleVisibility(planSetLayout);
                break;
            case R.id.ll_totalgb:
                // Switching the unit only relabels the typed number; bytes are computed at save
                // time with the new flag, so "2" switched from GB to MB saves as 2 MB.
                selectGbUnit(totalGbLabel, totalMbLabel, 1);
                planValueText.setText(readDataInput(totalDataInput));
                planUnitText.setText(getString(R.string.gigabyteShort));
                break;
            case R.id.ll_totalmb:
                selectMbUnit(totalGbLabel, totalMbLabel, 1);
                planValueText.setText(readDataInput(totalDataInput));
                planUnitText.setText(getString(R.string.megabyteShort));
                break;
            case R.id.iv_usededitbt:
                toggleVisibility(usedSetLayout);
                break;
            case R.id.ll_usedgb:
                selectGbUnit(usedGbLabel, usedMbLabel, 2);
                String used = getString(R.string.data_plan_used_html);
                // The hint uses readDataInput, so an empty field shows as a formatted zero.
                usedHintText.setText(Html.fromHtml(String.format(used, readDataInput(usedDataInput) + " " + getString(R.string.gigabyteShort))));
                break;
            case R.id.ll_usedmb:
                selectMbUnit(usedGbLabel, usedMbLabel, 2);
                String used1 = getString(R.string.data_plan_used_html);
                usedHintText.setText(Html.fromHtml(String.format(used1, readDataInput(usedDataInput) + " " + getString(R.string.megabyteShort))));
                break;
            case R.id.iv_reneweditbt:
                toggleVisibility(dayGridView);
                break;
            case R.id.smartlock_checkbox:
                if (!smartlockCheckBox.isChecked()) {
                    smartlockCheckBox.setChecked(false);
                } else {
                    smartlockCheckBox.setChecked(true);
                }
                break;
            case R.id.btn_dataplan_set:
                // Only a checked box is written through AppUtils.setSmartlockOpen; an unchecked
                // box leaves that setting unchanged.
                boolean checked = smartlockCheckBox.isChecked();
                if (checked) {
                    AppUtils.setSmartlockOpen(this, checked);
                }
                validateAndSave();
                // The refresh event is posted after validateAndSave returns, on both the saved
                // path and the rejected paths.
                EventRefreshToolbarWarningState event = new EventRefreshToolbarWarningState();
                event.refreshDataPlan = true;
                StickyEvent.postRemoteAndLoal(event,false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the text passed through AppRunningUtils.Arabic2IntString, or a formatted zero for a
     * null input or empty text.
     */
    private String readDataInput(EditText input) {
        if (input != null) {
            String dataText = input.getText().toString();
            if (!TextUtils.isEmpty(dataText)) {
                return AppRunningUtils.Arabic2IntString(dataText);
            }
        }
        return AppRunningUtils.formatNumber(this, 0.0f);
    }

    /**
     * type 1 sets totalInGb and any other value sets usedInGb; the first label gets the blue
     * background with white text, and the second is reset to white.
     */
    private void selectGbUnit(TextView firstText, TextView secondText, int type) {
        if (type == 1) {
            totalInGb = true;
        } else {
            usedInGb = true;
        }
        firstText.setBackgroundResource(R.color.data_plan_set_gb_blue);
        firstText.setTextColor(getResources().getColor(R.color.white));
        secondText.setBackgroundResource(R.color.white);
        secondText.setTextColor(getResources().getColor(R.color.font_data_plan_title));
    }

    /**
     * Mirror of selectGbUnit: clears the flag and highlights the second (MB) label instead of the
     * first.
     */
    private void selectMbUnit(TextView firstText, TextView secondText, int type) {
        if (type == 1) {
            totalInGb = false;
        } else {
            usedInGb = false;
        }
        secondText.setBackgroundResource(R.color.data_plan_set_gb_blue);
        secondText.setTextColor(getResources().getColor(R.color.white));
        firstText.setBackgroundResource(R.color.white);
        firstText.setTextColor(getResources().getColor(R.color.font_data_plan_title));
    }

    /**
     * Day of the month divided by that month's length, so the result lies in (0, 1]: 7 February in
     * a 28-day month gives 0.25, and the last day gives 1.0.
     */
    private float getMonthProgress() {
        Calendar calendar = Calendar.getInstance();
        float day = calendar.get(Calendar.DATE);
        float maxDay = calendar.getActualMaximum(Calendar.DATE);
        float progress = day / maxDay;
        return progress;
    }

    /**
     * When useNetworkStats is true, the stored last_total_data_flow is returned as is. Otherwise it is
     * the lower bound of the estimate.
     */
    private long estimateUsedFlow() {
        long lastDataFlow = settingsManager.getLong("last_total_data_flow", 0);
        if (!useNetworkStats) {
            long estimatedFlow = (long) (totalDataFlow * 0.8 * getMonthProgress());
            if (estimatedFlow >= lastDataFlow) {
                return estimatedFlow;
            }
        }
        return lastDataFlow;
    }

    /**
     * Empty inputs count as 0. Any parse or runtime exception is caught and printed, and nothing
     * is saved.
     */
    private void validateAndSave() {
        try {
            float totalDataNum;
            float usedDataNum;
            String totalDataText = AppRunningUtils.Arabic2IntString(String.valueOf(totalDataInput.getText()));
            if (!TextUtils.isEmpty(totalDataText)) {
                totalDataNum = Float.parseFloat(AppRunningUtils.formatPoint(totalDataText));
            } else {
                totalDataNum = 0;
            }

            String usedDataText = AppRunningUtils.Arabic2IntString(String.valueOf(usedDataInput.getText()));
            if (!TextUtils.isEmpty(usedDataText)) {
                usedDataNum = Float.parseFloat(AppRunningUtils.formatPoint(usedDataText));
            } else {
                usedDataNum = 0;
            }

            if (totalDataFlow < 0) {
                Toast.makeText(this, getResources().getText(R.string.data_plan_input_check), Toast.LENGTH_SHORT).show();
                return;
            }
            // A zero total clears all three values to -1, whatever the used input holds.
            if (totalDataNum == 0) {
                totalDataFlow = -1;
                usedDataFlow = -1;
                renewDay = "-1";
            } else {
                // Totals of 10000 or more in GB are rejected. 1.5 GB becomes 1610612736 bytes and
                // 300 MB becomes 314572800 bytes. A negative entry skips this block and keeps
                // totalDataFlow as loaded.
                if (totalDataNum > 0) {
                    if (totalInGb && totalDataNum >= 10000) {
                        Toast.makeText(this, getResources().getText(R.string.data_plan_input_check), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (totalInGb) {
                        totalDataFlow = (long) (1024f * 1024f * 1024f * totalDataNum);
                    } else {
                        totalDataFlow = (long) (1024f * 1024f * totalDataNum);
                    }
                }
                // Both values are in bytes before the comparison: 2 GB used against a 1500 MB
                // total gives 2147483648 > 1572864000, which is rejected with the consumed-check
                // toast.
                if (usedDataNum >= 0) {
                    if (usedInGb && usedDataNum >= 10000) {
                        Toast.makeText(this, getResources().getText(R.string.data_plan_input_check), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (usedInGb) {
                        usedDataFlow = (long) (1024f * 1024f * 1024f * usedDataNum);
                    } else {
                        usedDataFlow = (long) (1024f * 1024f * usedDataNum);
                    }
                    if (usedDataFlow > totalDataFlow) {
                        Toast.makeText(this, getResources().getText(R.string.data_plan_consumed_check), Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            }
            saveAndReturn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the plan, posts the result event (the plan tab reloads it), then opens
     * SaveResultActivity and closes.
     * DataPlanResult is true only for a positive total. renewDay must parse as an int, and is "-1"
     * when the plan is cleared.
     */
    private void saveAndReturn() {
        DataPlanCalculator.setDataPlan(this, totalDataFlow, usedDataFlow,
                Integer.parseInt(renewDay));
        EventBus.getDefault().post(new DataPlanResult(totalDataFlow > 0));
        Intent dataPlanSave = new Intent(this, SaveResultActivity.class);
        // These extras carry the launch source, the toolbar flag and the saved total in bytes for
        // SaveResultActivity.
        dataPlanSave.putExtra("start_from", 6);
        dataPlanSave.putExtra("enter_tools_bar", isEnterToolsbar());
        dataPlanSave.putExtra("data_plan_total_value", totalDataFlow);
        startActivity(dataPlanSave);
        finish();
    }

    /**
     * Caches the day TextView on each cell so recycled views skip findViewById.
     */
    class DayViewHolder {
        TextView dayText;

        private DayViewHolder() {}
    }

    /**
     * Renders dayList in the grid; getItem returns null and getItemId returns 0, so the click
     * handler reads dayList by position instead.
     */
    class DayAdapter extends BaseAdapter {

        private Context context;
        private List<String> days;

        public DayAdapter(Context context, List<String> days) {
            this.context = context;
            this.days = days;
        }

        @Override
        public int getCount() {
            return days == null ? 0 : days.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_dataplan_set, null);
                holder = new DayViewHolder();
                holder.dayText = (TextView) convertView.findViewById(R.id.tv_days);
                convertView.setTag(holder);
            } else {
                holder = (DayViewHolder) convertView.getTag();
            }
            // Every branch sets both the background and the text color, so a recycled cell never
            // keeps a stale highlight from another day.
            holder.dayText.setText(AppRunningUtils.formatNumber(DataPlanSettingActivity.this, Float.parseFloat(days.get(position))));
            if (days.get(position).equals(renewDay)) {
                holder.dayText.setBackgroundResource(R.drawable.shape_circle_dataplan_blue);
                holder.dayText.setTextColor(DataPlanSettingActivity.this.getResources().getColor(R.color.white));
            } else {
                holder.dayText.setBackgroundResource(R.color.white);
                holder.dayText.setTextColor(DataPlanSettingActivity.this.getResources().getColor(R.color.black));
            }

            return convertView;
        }

    }

    /**
     * When smartlock is already open, the offer section is hidden; otherwise an analytics event is
     * logged and the checkbox starts unchecked.
     */
    private void refreshSmartlockState() {
        if (AppUtils.isSmartlockOpen(this)) {
            smartlockLayout.setVisibility(View.GONE);
        } else {
            FlurryAgent.logEvent("SmartLock-套餐设置-展示");
            smartlockCheckBox.setChecked(false);
        }
    }
}
