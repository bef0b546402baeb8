/*
 * Shows a details dialog for one app from a TrafficRankInfo: icon, name, version, install date,
 * carrier data usage and installed size, plus rows to stop or uninstall it and a cancel button.
 * The constructor sizes and inflates the layout, then runs bindViews, initData and bindListeners
 * in that order, because each step reads fields the one before it filled. The size is written
 * directly when trafficInfo already carries it; otherwise it arrives later through an asynchronous
 * callback. The stop row calls ApplicationEx.showInstalledAppDetails and the uninstall row starts
 * an ACTION_DELETE intent, and each then closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.view.FontIconView;

public class AppInfoDialog extends BaseDialog implements View.OnClickListener {

    private TrafficRankInfo trafficInfo;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView versionView;
    private Context context;
    private TextView appSizeView;
    private TextView installTimeView;
    private TextView carrierUsageView;
    private View stopAppView;
    private View uninstallAppView;
    private Button cancelButton;
    private final PackageManager packageManager;
    private TextView stopTextView;
    private boolean enableActions;
    private FontIconView stopIconView;

    public AppInfoDialog(Context context, boolean enableActions, TrafficRankInfo trafficInfo) {
        super(context, R.style.CustomProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Width is the smaller of 339 dp and the screen width minus 16 dp. For example, on a 480
        // px wide screen at density 1.5 the cap is 480 - 24 = 456 px, while 339 dp is about 508
        // px, so 456 px is used.
        float horizontalPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, displayMetrics);
        int maxAvailableWidth = (int) (screenWidth - horizontalPadding);
        int targetWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 339.0f, displayMetrics);

        int finalWidth = targetWidth;
        if (targetWidth > maxAvailableWidth) {
            finalWidth = maxAvailableWidth;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(finalWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_traffic_report, null), params);

        // These fields must be set before initData, which reads context, trafficInfo and
        // packageManager. LayoutUtils.init must also come first, because initData calls
        // LayoutUtils.get() for the date locale.
        this.context = context;
        this.trafficInfo = trafficInfo;
        packageManager = this.context.getPackageManager();
        this.enableActions = enableActions;
        LayoutUtils.init(this.context);
        bindViews();
        initData();
        bindListeners();
    }

    private void bindViews() {
        appIconView = (ImageView) findViewById(R.id.iv_app_icon);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        versionView = (TextView) findViewById(R.id.tv_version);
        appSizeView = (TextView) findViewById(R.id.tv_app_size);
        installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
        carrierUsageView = (TextView) findViewById(R.id.tv_carrier_usage);

        stopAppView = findViewById(R.id.ll_stop_app);
        uninstallAppView = findViewById(R.id.ll_uninstall_app);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        stopTextView = (TextView) findViewById(R.id.tv_stop);
        stopIconView = (FontIconView) findViewById(R.id.iv_stop);
    }

    public void initData() {
        // With a null trafficInfo every view keeps what the layout inflated, and the stop and
        // uninstall clicks do nothing either.
        if (trafficInfo != null) {
            AppIconLoader.setImage(trafficInfo.getPname(), packageManager, appIconView);
            appNameView.setText(trafficInfo.label);
            versionView.setText(trafficInfo.versionName);
            installTimeView.setText(DateUtils.formatDate(
                    trafficInfo.firstInstallTime, "yyyy/MM/dd", LayoutUtils.get().getCurrentLocale()));
            carrierUsageView.setText(FileSizeFormatter.formatFileSize(context, trafficInfo.flowTraffic));
            // An appSize of 0 is treated as not yet measured, so the size is looked up
            // asynchronously. Storing the result back into trafficInfo lets a later initData on
            // the same object take the direct branch.
            if (trafficInfo.appSize == 0) {
                AppUtils.setPacakgeSize(trafficInfo.getPname(), trafficInfo, context.getPackageManager(), new AppUtils.PackageSizeCallback() {
                    @Override
                    public void onSuccess(long size) {
                        if (appSizeView != null) {
                            trafficInfo.appSize = size;
                            // Posting through the view queues the text update on the UI thread,
                            // whichever thread onSuccess is called on.
                            appSizeView.post(new Runnable() {
                                @Override
                                public void run() {
                                    appSizeView.setText(FileSizeFormatter.formatFileSize(context, size));
                                }
                            });
                        }
                    }
                });
            } else {
                appSizeView.setText(FileSizeFormatter.formatFileSize(context, trafficInfo.appSize));
            }
            // The stop row is enabled and drawn in the action color only while the app is running.
            // A disabled view does not deliver its click to onClick, so a stopped app never
            // reaches the stop path.
            if (AppRunningUtils.isAppRunning(context, trafficInfo.getPname())) {
                stopAppView.setEnabled(true);
                stopTextView.setTextColor(context.getResources().getColor(R.color.data_usage_app_info_operation));
                stopTextView.setText(R.string.stop_app);
                stopIconView.setTextColor(context.getResources().getColor(R.color.data_usage_app_info_operation));
            } else {
                stopAppView.setEnabled(false);
                stopTextView.setTextColor(context.getResources().getColor(R.color.data_usage_app_info_content));
                stopTextView.setText(R.string.stopped_app);
                stopIconView.setTextColor(context.getResources().getColor(R.color.data_usage_app_info_content));
            }
        }
    }

    private void bindListeners() {
        stopAppView.setOnClickListener(this);
        uninstallAppView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_stop_app:
            if (trafficInfo != null) {
                ApplicationEx.showInstalledAppDetails(context, trafficInfo.getPname(), 1);
                dismiss();
            }
            break;
        case R.id.ll_uninstall_app:
            if (trafficInfo != null) {
                // A package: URI with ACTION_DELETE is the standard Android request to uninstall
                // that package, and the system shows its own confirmation.
                Uri packageUri = Uri.parse("package:" + trafficInfo.getPname());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                context.startActivity(uninstallIntent);
                dismiss();
            }
            break;
        case R.id.btn_cancel:
            dismiss();
            break;
        default:
            break;
        }
    }
}
