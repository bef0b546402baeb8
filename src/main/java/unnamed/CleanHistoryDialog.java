/*
 * Shows an app from a cleaning record with its icon, name, version, size and install date. It
 * offers to open the app's details screen for stopping, to request uninstall, or to add the app to
 * or remove it from the ignore list. The constructor sizes and inflates the layout, binds views,
 * fills them and wires clicks; initData can be called again later with another record. Toggling
 * ignore writes through AppItemQuery, flips the record's flag, updates the caller's shared
 * ignoredPackages map in place, notifies the listener and dismisses.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.FontIconView;

import java.util.Map;

public class CleanHistoryDialog extends BaseDialog implements View.OnClickListener {

	private ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView installTimeView;
	private View stopAppView;
	private View uninstallView;
	private FontIconView stopIconView;
	private TextView stopTextView;

	private Button cancelButton;

	private Context context;

	private AppCleanInfo info;

	private final PackageManager packageManager;
	private LinearLayout ignoreLayout;
	private TextView ignoreTextView, ignoreIconView;
	/**
	 * Optional callback, set through setListener, fired after each tap on the ignore row.
	 */
	private OnIgnoreChangeListener listener;
	private TextView wifiStateView;

	public interface OnIgnoreChangeListener {
		void onClickIgnoreButton();
	}

	/**
	 * Caller-owned map of ignored packages, keyed and valued by the package name; it is changed in
	 * place on each toggle and may be null.
	 */
	private Map<String, String> ignoredPackages;

	public CleanHistoryDialog(final Context context, final AppCleanInfo info, Map<String, String> ignoredPackages) {
		super(context, R.style.CustomProgressDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int screenWidth = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm));

		// The same sizing rule: 339dp, clamped to screen width minus 16dp. For example, at density
		// 2 on a 600 px screen the limit of 568 beats 678.
		int newFloatWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339, dm);
		if (newFloatWidth > screenWidth) {
			newFloatWidth = screenWidth;
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(newFloatWidth, ViewGroup.LayoutParams.MATCH_PARENT);

		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_clean_history, null);
		this.setContentView(view, layoutParams);

		this.context = context;
		this.info = info;
		packageManager = this.context.getPackageManager();

		// Initialized before initData formats the install date with its current locale.
		LayoutUtils.init(this.context);

		this.ignoredPackages = ignoredPackages;

		bindViews();

		initData(info);
		bindListeners();

	}

	/*
	 * 绑定Views
	 */
	private void bindViews() {
		ignoreIconView = (TextView) findViewById(R.id.add_to_ignore_list_icon);
		ignoreTextView = (TextView) findViewById(R.id.add_to_ignore_list_text);
		iconView = (ImageView) findViewById(R.id.iv_app_icon);
		nameView = (TextView) findViewById(R.id.tv_app_name);
		versionView = (TextView) findViewById(R.id.tv_version);
		sizeView = (TextView) findViewById(R.id.tv_app_size);
		installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
		stopAppView = findViewById(R.id.ll_stop_app);
		uninstallView = findViewById(R.id.ll_uninstall_app);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		stopTextView = (TextView) findViewById(R.id.tv_stop);
		stopIconView = (FontIconView) findViewById(R.id.iv_stop);

		wifiStateView = (TextView) findViewById(R.id.wifi_state);

		ignoreLayout = (LinearLayout) findViewById(R.id.add_to_ignore_list_layout);

	}

	public void initData(AppCleanInfo info) {
		// Replaces the stored record even when null, so later clicks act on the newest one; a null
		// record leaves the views unchanged.
		this.info = info;
		if (info != null) {
			AppIconLoader.setImage(info.getpName(), packageManager, iconView);
			nameView.setText(info.getName());
			versionView.setText(info.getVersion());
			sizeView.setText(FileSizeFormatter.formatFileSize(context, info.getSize()));
			installTimeView.setText(DateUtils.formatDate(info.getDate(), "yyyy/MM/dd", LayoutUtils.get().getCurrentLocale()));
			boolean isRunning = AppRunningUtils.isAppRunning(context, info.getpName());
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

			// The ignore row offers the opposite of the current state: remove with the error icon
			// when ignored, add with the plus icon otherwise.
			if (info.isIgnore()) {
				ignoreTextView.setText(R.string.remove_from_ignore_list);
				ignoreIconView.setText(R.string.icon_error);
			} else {
				ignoreTextView.setText(R.string.add_to_ignore_list);
				ignoreIconView.setText(R.string.icon_plus);
			}

		}

	}

	private void bindListeners() {
		stopAppView.setOnClickListener(this);
		uninstallView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		ignoreLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.ll_stop_app:
			// stop app
			if (info != null) {
				ApplicationEx.showInstalledAppDetails(context, info.getpName(), 1);
				dismiss();
			}
			break;
		case R.id.ll_uninstall_app:
			// uninstall app
			if (info != null) {
				Uri packageURI = Uri.parse("package:" + info.getpName());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				context.startActivity(uninstallIntent);
				dismiss();
			}
			break;

		case R.id.add_to_ignore_list_layout:
			if (info != null) {
				AppItemQuery appItemQuery = new AppItemQuery();
				// Removal deletes by package name only; the in-memory flag and shared map are
				// updated to match, so callers see the change without querying again.
				if (info.isIgnore()) {
					// remove from ignoring list
					IgnoreItem appItem = new IgnoreItem();
					appItem.setPackagsname(info.getpName());
					appItemQuery.deleteItem(appItem);
					info.setIgnore(false);
					if (ignoredPackages != null) {
						ignoredPackages.remove(info.getpName());
					}
				} else {
					// add to ignoring list
					IgnoreRecord historyRecord = new IgnoreRecord();
					// The new record is stamped with the current time and stored with a fixed type
					// and an empty description.
					historyRecord.setDescription("");
					historyRecord.setTimestamp(System.currentTimeMillis());
					historyRecord.setType(204);

					IgnoreItem ignoreItem = new IgnoreItem();
					ignoreItem.setPackagsname(info.getpName());

					historyRecord.setPackageinfo(ignoreItem);
					appItemQuery.saveItem(historyRecord);
					info.setIgnore(true);
					if (ignoredPackages != null) {
						ignoredPackages.put(info.getpName(), info.getpName());
					}
				}
			}
			// Runs even when info is null, so the listener call and the dismissal happen on each
			// tap of the ignore row.
			if (listener != null) {
				listener.onClickIgnoreButton();
			}
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Must be set before the ignore row is tapped for the change to be reported.
	 */
	public void setListener(OnIgnoreChangeListener listener) {
		this.listener = listener;
	}

}
