/*
 * Shows details of one app process group, namely icon, name, version, process ids, CPU time,
 * install date and package size, with actions to open the app's details, start an uninstall, or
 * cancel. The constructor sizes and inflates the content, then runs initViews, initData and
 * bindClickListeners in that order, since initData writes into the views and the handlers read
 * appProcess. initData can be called again for another group; each call re-reads CPU time from the
 * SystemStatsMonitor and fetches the package size asynchronously only when none is cached on the
 * group.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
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

import java.util.Set;

public class ProcessInfoDialog extends BaseDialog implements View.OnClickListener {
    private AppProcessGroup appProcess;
    private Context context = null;
    private View stopAppLayout;
    private View uninstallAppLayout;
    private Button cancelButton;
    private TextView appName;
    private TextView installTime;
    private TextView version;
    private TextView appSize;
    private ImageView appIcon;
    private SystemStatsMonitor cpuReader;
    private TextView establishedCount;
    private TextView listenCount;
    private View pidLayout;
    private final PackageManager packageManager;

    public ProcessInfoDialog(Context context, SystemStatsMonitor cpuReader, AppProcessGroup appProcess) {
        super(context, R.style.CustomProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the screen width less 16dp, capped at 339dp: at density 1 a 360-wide screen
        // gives 344, so 339 is used, while a 320-wide screen gives 304, which is kept.
        int width = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm));
        int demandedSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339.0f, dm);
        if (demandedSize <= width) {
            width = demandedSize;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_process_info, null), params);

        this.context = context;
        this.appProcess = appProcess;
        this.cpuReader = cpuReader;


        packageManager = this.context.getPackageManager();

        // Must run before initData, which reads the current locale from LayoutUtils to format the
        // install date.
        LayoutUtils.init(this.context);


        initViews();
        initData(appProcess);
        bindClickListeners();
    }

    private void initViews() {

        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        appName = (TextView) findViewById(R.id.tv_app_name);
        version = (TextView) findViewById(R.id.tv_version);
        appSize = (TextView) findViewById(R.id.tv_app_size);
        installTime = (TextView) findViewById(R.id.tv_app_install_time);
        stopAppLayout = findViewById(R.id.ll_stop_app);
        uninstallAppLayout = findViewById(R.id.ll_uninstall_app);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        establishedCount = (TextView) findViewById(R.id.network_established_count);
        listenCount = (TextView) findViewById(R.id.network_listen_count);
        pidLayout = findViewById(R.id.process_id_layout);
    }


    /**
     * A null group still clears appProcess, so stop and uninstall then do nothing, and the views
     * keep their old text.
     */
    public void initData(AppProcessGroup processInfo) {
        this.appProcess = processInfo;
        if (processInfo != null) {
            // CPU time for all of the group's pids is read and stored on the group before it is
            // formatted below.
            processInfo.setCpuTime(cpuReader.readCpuTime(processInfo.getPid()));
            AppIconLoader.setImage(processInfo.getpName(), packageManager, appIcon);
            appName.setText(processInfo.getAppName());
            version.setText(appProcess.getVersion());

            // The comma-joined pids go into establishedCount's view; an empty set gives an empty
            // string and hides the pid row.
            String pidStr = joinPids(processInfo.getPid());
            if (TextUtils.isEmpty(pidStr)) {
                pidLayout.setVisibility(View.GONE);
            } else {
                establishedCount.setText(pidStr);
            }
            // Formatted CPU time goes into listenCount's view.
            listenCount.setText(AppRunningUtils.formatTime(context, processInfo.getCpuTime()));
            installTime.setText(DateUtils.formatDate(processInfo.getInstallTime(), "yyyy/MM/dd", LayoutUtils.get().getCurrentLocale()));
            // A size of 0 counts as not yet known: it is requested through AppUtils, cached on the
            // group in the callback and posted to the view so the text is set on its UI thread.
            // Any other value is shown at once.
            if (processInfo.packageSize == 0) {
                AppUtils.setPacakgeSize(processInfo.getpName(), processInfo, context.getPackageManager(), new AppUtils.PackageSizeCallback() {
                    @Override
                    public void onSuccess(final long size) {
                        if (null != appSize) {
                            processInfo.packageSize = size;
                            appSize.post(new Runnable() {
                                @Override
                                public void run() {
                                    appSize.setText(FileSizeFormatter.formatFileSize(context, size));
                                }
                            });
                        }
                    }
                });
            } else {
                appSize.setText(FileSizeFormatter.formatFileSize(context, processInfo.packageSize));
            }
        }
    }

    /**
     * For pids 12 and 345 this gives "12,345"; order follows the set's iteration order.
     */
    private String joinPids(Set<Integer> pids) {
        StringBuffer pidStr = new StringBuffer();
        for (int pid : pids) {
            if (pidStr.length() != 0) {
                pidStr.append(",");
            }
            pidStr.append(pid);
        }
        return pidStr.toString();
    }

    private void bindClickListeners() {
        stopAppLayout.setOnClickListener(this);
        uninstallAppLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.ll_stop_app:
                if (appProcess != null) {
                    // Passes the package name to ApplicationEx.showInstalledAppDetails, then
                    // closes; with no group the tap is ignored.
                    ApplicationEx.showInstalledAppDetails(context, appProcess.getpName(), 1);
                    dismiss();
                }
                break;
            case R.id.ll_uninstall_app:
                if (appProcess != null) {
                    // An ACTION_DELETE intent with a package: URI asks the system to start
                    // uninstalling that package.
                    Uri packageURI = Uri.parse("package:" + appProcess.getpName());
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    context.startActivity(uninstallIntent);
                    dismiss();
                }
                break;
        }
    }
}
