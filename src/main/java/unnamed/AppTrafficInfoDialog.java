/*
 * Shows one app's traffic details from a TrafficRankInfo: icon, name, version, install date, total
 * and mobile traffic, and package size. It also offers actions to open the app's details screen
 * for stopping, to request uninstall, or to close. The constructor sizes and inflates the layout,
 * binds the views, fills them from the record and wires one click handler. Views must be bound
 * before initData runs, and LayoutUtils must be initialized before the date is formatted. A zero
 * package size is fetched asynchronously and written back into the record.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class AppTrafficInfoDialog extends BaseDialog implements View.OnClickListener {

	private ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView installTimeView;
	private TextView totalUsageView;
	private TextView carrierUsageView;
	private View stopAppView;
	private View uninstallView;
	private FontIconView stopIconView;
	private TextView stopTextView;

	private Button cancelButton;

	private Context context;

	private TrafficRankInfo trafficInfo;

	private final PackageManager packageManager;

	public AppTrafficInfoDialog(final Context context, final TrafficRankInfo trafficInfo) {
		super(context, R.style.CustomProgressDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// The available width is screen width minus 16dp, and the preferred 339dp is clamped to
		// it. At density 1.5 on 480 px the limit is 456 and the preferred 508, so 456 is used; at
		// density 2 on 720 px the limit is 688 and 678 is kept.
		int screenWidth = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm));

		int newFloatWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339, dm);
		if (newFloatWidth > screenWidth) {
			newFloatWidth = screenWidth;
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(newFloatWidth, ViewGroup.LayoutParams.MATCH_PARENT);

		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_traffic_info, null);
		// Content must be set before bindViews, since findViewById searches this layout.
		this.setContentView(view, layoutParams);

		this.context = context;
		this.trafficInfo = trafficInfo;
		packageManager = this.context.getPackageManager();

		// Must run before initData, which formats the install date with
		// LayoutUtils.get().getCurrentLocale().
		LayoutUtils.init(this.context);

		bindViews();

		initData();
		bindListeners();
	}

	/*
	 * 绑定Views
	 */
	private void bindViews() {
		iconView = (ImageView) findViewById(R.id.iv_app_icon);
		nameView = (TextView) findViewById(R.id.tv_app_name);
		versionView = (TextView) findViewById(R.id.tv_version);
		sizeView = (TextView) findViewById(R.id.tv_app_size);
		installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
		totalUsageView = (TextView) findViewById(R.id.tv_total_usage);
		carrierUsageView = (TextView) findViewById(R.id.tv_carrier_usage);
		stopAppView = findViewById(R.id.ll_stop_app);
		uninstallView = findViewById(R.id.ll_uninstall_app);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		stopTextView = (TextView) findViewById(R.id.tv_stop);
		stopIconView = (FontIconView) findViewById(R.id.iv_stop);

	}

	/*
	 * 初始化数据
	 */
	public void initData() {
		// A null record leaves every view as inflated; the stop and uninstall taps then do
		// nothing, while cancel still dismisses.
		if (trafficInfo != null) {
			AppIconLoader.setImage(trafficInfo.getPname(), packageManager, iconView);
			nameView.setText(trafficInfo.label);
			versionView.setText(trafficInfo.versionName);
			installTimeView.setText(DateUtils.formatDate(trafficInfo.firstInstallTime, "yyyy/MM/dd", LayoutUtils.get()
					.getCurrentLocale()));
			totalUsageView.setText(FileSizeFormatter.formatFileSize(context, trafficInfo.getTotalTraffic()));
			carrierUsageView.setText(FileSizeFormatter.formatFileSize(context, trafficInfo.getMobileTraffic()));

			// Zero means the size is not known yet, so it is looked up asynchronously; the result
			// is cached in the record, so a later initData on the same record shows it directly.
			if (trafficInfo.appSize == 0) {
				AppUtils.setPacakgeSize(trafficInfo.getPname(), trafficInfo, context.getPackageManager(),
						new AppUtils.PackageSizeCallback() {
							@Override
							public void onSuccess(final long size) {
								if (sizeView != null) {
									trafficInfo.appSize = size;
									// Posting to the view runs the text update on the UI thread,
									// whatever thread delivers the callback.
									sizeView.post(new Runnable() {
										@Override
										public void run() {
											sizeView.setText(FileSizeFormatter.formatFileSize(context, size));
										}
									});
								}

							}
						});
			} else {
				sizeView.setText(FileSizeFormatter.formatFileSize(context, trafficInfo.appSize));
			}

			// A running app enables the stop action and shows it in the operation color. A stopped
			// one disables it, so taps are ignored, and shows it in the content color.
			boolean isRunning = AppRunningUtils.isAppRunning(context, trafficInfo.getPname());
			if (isRunning) {
				stopAppView.setEnabled(true);
				stopTextView.setTextColor(context
						.getResources().getColor(R.color.data_usage_app_info_operation));
				stopTextView.setText(R.string.stop_app);
				stopIconView.setTextColor(context.getResources().getColor(
						R.color.data_usage_app_info_operation));
			} else {
				stopAppView.setEnabled(false);
				stopTextView.setTextColor(context
						.getResources().getColor(R.color.data_usage_app_info_content));
				stopTextView.setText(R.string.stopped_app);
				stopIconView.setTextColor(context.getResources().getColor(
						R.color.data_usage_app_info_content));
			}

		}

	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		stopAppView.setOnClickListener(this);
		uninstallView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.ll_stop_app:
			// stop app
			if (trafficInfo != null) {
				// Opens the system details screen for the package, where the app can be stopped;
				// the dialog closes after launching it.
				ApplicationEx.showInstalledAppDetails(context, trafficInfo.getPname(), 1);
				dismiss();
			}
			break;
		case R.id.ll_uninstall_app:
			// uninstall app
			if (trafficInfo != null) {
				// ACTION_DELETE with a package: URI asks the system to uninstall that package, and
				// the dialog closes once the request is launched.
				Uri packageURI = Uri.parse("package:" + trafficInfo.getPname());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				context.startActivity(uninstallIntent);
				dismiss();
			}
			break;
		default:
			break;
		}
	}
}
