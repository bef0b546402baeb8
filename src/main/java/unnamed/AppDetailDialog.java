/*
 * Shows one installed app's details in a dialog and offers three actions on it: opening its system
 * details page, starting its uninstall, or adding it to or removing it from the ignore list. The
 * constructor sizes and inflates the layout, then runs bindViews, initData and bindClickListeners
 * in that order, because initData writes into the views that bindViews looks up. The appInfo field
 * is the shared state: initData replaces it, and onClick reads it for the package name and to
 * choose whether the ignore action adds or removes. Cancel only closes the dialog, and the ignore
 * action closes it even without an app.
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
import com.fentedex.netmaster.view.FontIconView;

public class AppDetailDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned once in the constructor and used by initData to load the app icon.
     */
    private final PackageManager packageManager;
    private Context context;

    private ImageView iconView;
    private TextView nameView; 
    private TextView versionView;
    private TextView sizeView;
    private TextView installTimeView;
    private TextView usageView;

    private View stopAppLayout;
    private View uninstallLayout;
    private Button cancelButton;

    private TextView stopView;
    private FontIconView stopIcon;
    private TextView wifiStateView;
    /**
     * Null until setIgnoreButtonClickListener is called, so onClick checks it before use.
     */
    private IgnoreListener ignoreListener;
    private TextView ignoreTextView;
    private TextView ignoreIconView;
    /**
     * May be null, in which case initData fills nothing and onClick skips the app-specific work.
     */
    private AppInfo appInfo;
    private TextView listenCountView;
    private TextView establishedCountView;

    public AppDetailDialog(Context context, final AppInfo app) {
        super(context, R.style.CustomProgressDialog);

        // The platform requires window features to be requested before any content is set, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Aims for 339dp but caps the width at the screen width minus 16dp: at density 2 on a
        // 720px screen the cap is 720-32=688, so 339dp (678px) is kept; on a 640px screen the cap
        // of 608 wins.
        float dialog_padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, displayMetrics);
        int max_dialog_width = (int) (displayMetrics.widthPixels - dialog_padding);

        int actual_dialog_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339.0f, displayMetrics);

        if( actual_dialog_width > max_dialog_width)
            actual_dialog_width = max_dialog_width;

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(actual_dialog_width, ViewGroup.LayoutParams.MATCH_PARENT);
       // The layout is inflated with no parent, so the params passed here, not the XML root's,
       // decide its size.
       setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_network_speed, null),lp);

        this.context = context;
        appInfo = app;
        packageManager =  this.context.getPackageManager();
        // Must run before initData, which reads the current locale through LayoutUtils.get() to
        // format the install date.
        LayoutUtils.init(this.context);

        bindViews();

        initData(app);

        bindClickListeners();

    }

    private void bindViews() {
        ignoreIconView = (TextView) findViewById(R.id.add_to_ignore_list_icon);
        iconView = (ImageView) findViewById(R.id.iv_app_icon);
        nameView = (TextView) findViewById(R.id.tv_app_name);

        versionView = (TextView) findViewById(R.id.tv_version);
        sizeView = (TextView) findViewById(R.id.tv_app_size);
        installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
        usageView = (TextView) findViewById(R.id.tv_total_usage);
        stopAppLayout = findViewById(R.id.ll_stop_app);
        uninstallLayout = findViewById(R.id.ll_uninstall_app);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        stopView = (TextView) findViewById(R.id.tv_stop);
        stopIcon = (FontIconView) findViewById(R.id.iv_stop);
        wifiStateView = (TextView) findViewById(R.id.wifi_state);
        ignoreTextView = (TextView) findViewById(R.id.add_to_ignore_list_text);
        establishedCountView = (TextView) findViewById(R.id.network_established_count);
        listenCountView = (TextView) findViewById(R.id.network_listen_count);
    }

    /**
     * Public so the dialog can be refilled with another app; a null argument clears appInfo and
     * leaves the views as they were.
     */
    public void initData(final AppInfo info) {
        appInfo = info;
        if(appInfo==null) return;
        AppIconLoader.setImage(info.getpName(), packageManager, iconView);

        nameView.setText(info.getName());
        versionView.setText(info.getVersion());
        establishedCountView.setText(AppRunningUtils.formatNumber(context, info.getTcpEstablishedCount()));
        listenCountView.setText(AppRunningUtils.formatNumber(context, info.getTcpListenCount()));
        installTimeView.setText(DateUtils.formatDate(info.getDate(), "yyyy/MM/dd",LayoutUtils.get().getCurrentLocale()));

        // The label and icon show the current ignore state, and onClick uses the same flag to
        // decide between deleting and saving.
        if (appInfo.isIgnoreApp()) {
            ignoreTextView.setText(R.string.remove_from_ignore_list);
            ignoreIconView.setText(R.string.icon_error);
        } else {
            ignoreTextView.setText(R.string.add_to_ignore_list);
            ignoreIconView.setText(R.string.icon_plus);
        }

        // A size of 0 is treated as not yet known: it is fetched, then stored back into this
        // AppInfo so a later initData with the same object formats it directly.
        if(info.getSize()==0) {
            AppUtils.setPacakgeSize(info.getpName(), info, context.getPackageManager(), new AppUtils.PackageSizeCallback() {
                @Override
                public void onSuccess(final long size) {
                    if(sizeView!=null){
                        info.setSize(size);
                        // Posting through the view runs setText on the UI thread, whatever thread
                        // delivers the callback.
                        sizeView.post(new Runnable() {
                            @Override
                            public void run() {
                                sizeView.setText(FileSizeFormatter.formatFileSize(context, size));
                            }
                        });
                    }
                }
            });
        }else {
            sizeView.setText(FileSizeFormatter.formatFileSize(context, info.getSize()));
        }
    }



    private void bindClickListeners() {
        stopAppLayout.setOnClickListener(this);
        uninstallLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // This layout is looked up only here, since nothing but its click is needed.
        findViewById(R.id.add_to_ignore_list_layout).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Recorded after super.show(), so a show that throws records nothing.
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 95);
    }



    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.ll_stop_app:
                // The action code is queued even when appInfo is null and nothing else happens.
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 96);
                if(appInfo!=null) {
                    ApplicationEx.showInstalledAppDetails(context, appInfo.getpName(), 1);
                    dismiss();
                }
                break;
            case R.id.ll_uninstall_app:
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 97);
                if(appInfo!=null) {
                    // The "package:" URI names the package to remove, e.g.
                    // package:com.example.app, and ACTION_DELETE asks the system to uninstall it.
                    Uri uri = Uri.parse("package:" + appInfo.getpName());
                    context.startActivity(new Intent(Intent.ACTION_DELETE, uri));
                    dismiss();
                }
                break;
            case R.id.add_to_ignore_list_layout:
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 98);
                // Removal matches on package name only, while adding saves a record with the
                // current time, an empty description and type 204.
                AppItemQuery query = new AppItemQuery();
                if(appInfo!=null){

                    if (appInfo.isIgnoreApp()) {
                        IgnoreItem item = new IgnoreItem();
                        item.setPackagsname(appInfo.getpName());
                        query.deleteItem(item);
                    } else {

                        IgnoreRecord record = new IgnoreRecord();
                        record.setDescription("");
                        record.setTimestamp(System.currentTimeMillis());
                        record.setType(204);
                        IgnoreItem item = new IgnoreItem();

                        item.setPackagsname(appInfo.getpName());
                        record.setPackageinfo(item);
                        query.saveItem(record);
                    }
                }
                // The listener is told even when appInfo is null, before the dialog closes.
                if(ignoreListener!=null)
                    ignoreListener.onIgnoreButtonClick();

                dismiss();
                break;
            default:
                break;
        }
    }


    public interface IgnoreListener{
        public void onIgnoreButtonClick();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setIgnoreButtonClickListener(IgnoreListener listener){
        this.ignoreListener = listener;
    }

}
