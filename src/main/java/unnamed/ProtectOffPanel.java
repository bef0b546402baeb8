/*
 * Drives the lock-screen panel shown while protection is off. The first call to enable inflates
 * the view stub and wires up the views. Later calls to enable only show the view again, and hide
 * only hides it. Once the panel is inflated, refreshTime updates the clock and setData fills in
 * the data usage and app count from the last lock session. Both of those do nothing before enable
 * has run. The open button leaves the lock screen for the firewall app list and finishes the
 * current activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.ScreenLockProtectActivity;
import com.fentedex.netmaster.view.ScreenDateView;

/**
 * 锁屏上时的界面处理类
 */
public class ProtectOffPanel {
    /**
     * Null until enable inflates the stub, so it doubles as the inflated flag that isEnable and
     * hide test.
     */
    private View rootView;
    final ViewStub viewStub;
    final Activity activity;
    private Button openButton;
    private View appCountLayout;
    private TextView appCountText;
    private ScreenDateView dateView;

    public ProtectOffPanel(Activity activity, ViewStub viewStub) {
        this.activity = activity;
        this.viewStub = viewStub;
    }

    public boolean isEnable() {
        return rootView != null;
    }

    /**
     * Inflation, view lookup and listener setup happen only on the first call, because a ViewStub
     * can be inflated only once; every call then makes the root view visible.
     */
    public void enable() {
        if (rootView == null) {
            rootView = viewStub.inflate();
            appCountLayout = rootView.findViewById(R.id.ll_protect_off_appcount);
            appCountText = (TextView) rootView.findViewById(R.id.tv_protect_off_appcount);
            // The app-count row stays hidden until setData has values to show.
            appCountLayout.setVisibility(View.GONE);
            openButton = (Button) rootView.findViewById(R.id.btn_protect_off_open);
            dateView = (ScreenDateView) rootView.findViewById(R.id.screen_date_view);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("锁屏页 -点击开启");
                    // Skips navigation when there is no activity or it is already finishing.
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = FamilyNavigator.getFirewallAppListIntent(activity, true);
                        activity.startActivity(intent);
                        activity.finish();
                        // After finishing, the lock-screen activity also runs its own unlock
                        // handling.
                        if (activity instanceof ScreenLockProtectActivity) {
                            ((ScreenLockProtectActivity) activity).onSlideFinishLock();
                        }
                    }
                }
            });
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void refreshTime() {
        if (isEnable()) {
            dateView.updateTime();
        }
    }

    public void setData() {
        if (isEnable()) {
            VpnManager manager = VpnManager.getInstance(activity.getApplicationContext());
            // The casts below rely on the returned array holding the byte count as a Long at index
            // 0 and the app count as an Integer at index 1.
            Object[] array = SmartLockManager.getLastLockDataFlow(manager, activity);
            long dataFlow = (Long) array[0];
            int appCount = (Integer) array[1];
            String[] arr = FileSizeFormatter.formatFileSizeValueSuffix(activity, dataFlow, true);
            // A null result from the formatter falls back to showing 0.0 with the short kilobyte
            // unit.
            if (arr == null) {
                arr = new String[2];
                arr[0] = String.format(LayoutUtils.getLocale(activity), "%.1f", 0.0f);
                arr[1] = activity.getString(R.string.kilobyteShort);
            }
            // The suffix is wrapped in small tags so Html.fromHtml renders it smaller than the
            // number; for example, value "1.5" and suffix "MB" give "1.5<small>MB</small>".
            String str = arr[0] + "<small>" + arr[1] + "</small>";
            appCountLayout.setVisibility(View.VISIBLE);
            appCountText.setText(Html.fromHtml(activity.getString(R.string.screen_lock_off_data_flow_hint, appCount, str)));
        }
    }
}
