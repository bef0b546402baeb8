/*
 * Asks the user for special permissions through a dialog with one row per permission: a window
 * row, checked with OverlayPermissionChecker.canDrawOverlays, and a usage row that is hidden from
 * the start. Taps on rows go to a PermissionCallback. refreshPermissionViewState shows a spinner
 * on the chosen rows, re-checks after 1.5 seconds and ticks granted rows. When everything counts
 * as granted, the dialog dismisses and notifies the same OnCloseListener the close button uses,
 * and tryShow skips showing entirely if nothing is missing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.FontIconView;

public class SpecialPermissionDialog extends BaseDialog implements View.OnClickListener, DialogCallbacks.OutsideClickListener {

    private Context context;

    private View closeButton;

    private View windowPermissionView;
    private View usagePermissionView;

    private OnCloseListener closeListener;
    private PermissionCallback permissionCallback;

    /**
     * These flags are refreshed only by refreshPermissionStatus, which sets usageGranted to true,
     * so the window check alone decides whether the dialog counts as complete.
     */
    private boolean windowGranted;
    private boolean usageGranted;

    private View windowLoadingView;
    private View usageLoadingView;
    private FontIconView windowMarkIcon;
    private FontIconView usageMarkIcon;

    public SpecialPermissionDialog(Context context) {
        super(context);
        this.context = context;
        ViewGroup.LayoutParams params = createLayoutParams();
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_spcial_permission, null), params);

        bindViews();
        applyInitialState();
        bindListeners();
    }

    /**
     * Needs context set before it runs. With a window, the content width is the screen width minus
     * 16 dp on each side as converted by DensityUtil, e.g. 1080 - 2 × 48 = 984 px if dp2Px(16)
     * returns 48; without one, both dimensions wrap content.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        ViewGroup.LayoutParams params;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int dialogMargin = DensityUtil.dp2Px(16) * 2;
            int contentWidth = screenWidth - dialogMargin;
            window.setWindowAnimations(R.style.dialog_top_bottom);
            params = new ViewGroup.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    private void bindViews() {
        closeButton = findViewById(R.id.font_close);
        windowPermissionView = findViewById(R.id.layout_permi_window);
        usagePermissionView = findViewById(R.id.layout_permi_usage);
        // The usage row is hidden before any permission check is made.
        if (usagePermissionView != null) {
            usagePermissionView.setVisibility(View.GONE);
        }
        windowMarkIcon = (FontIconView) findViewById(R.id.font_mark_one);
        usageMarkIcon = (FontIconView) findViewById(R.id.font_mark_two);
        windowLoadingView = findViewById(R.id.window_loading);
        usageLoadingView = findViewById(R.id.usage_loading);
    }

    private void applyInitialState() {
        // Touches outside do not cancel the dialog. Rows whose permission is already granted are
        // hidden, so only missing ones are offered.
        this.setCanceledOnTouchOutside(false);
        refreshPermissionStatus();
        if (windowGranted) {
            windowPermissionView.setVisibility(View.GONE);
        }
        if (usageGranted) {
            usagePermissionView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        windowPermissionView.setOnClickListener(this);
        usagePermissionView.setOnClickListener(this);
        setOutSideClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_close:
                // Dismiss happens before onClose, so the listener runs with the dialog already
                // closed.
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose();
                }
                break;
            case R.id.layout_permi_window:
                // Row taps only forward to the callback; the dialog does not re-check the
                // permission here, and refreshPermissionViewState does that later.
                if (permissionCallback != null) {
                    permissionCallback.grantWindow();
                }
                break;
            case R.id.layout_permi_usage:
                if (permissionCallback != null) {
                    permissionCallback.grantUsageAccess();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads permission state first. When nothing is missing, the dialog is never shown and
     * onClose fires straight away; otherwise it is shown with the rows set up at construction.
     */
    public void tryShow() {
        refreshPermissionStatus();
        if (windowGranted && usageGranted) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else {
            show();
        }
    }

    private void refreshPermissionStatus() {
        windowGranted = OverlayPermissionChecker.canDrawOverlays(context);
        usageGranted = true;
    }

    /**
     * Both setters return this so the calls can be chained.
     */
    public SpecialPermissionDialog addPermissionCallBack(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
        return this;
    }

    public SpecialPermissionDialog setOnCloseCallBack(OnCloseListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    /**
     * The usage and window flags pick which rows swap their mark icon for a spinner. A Handler
     * created with no arguments uses the calling thread's Looper, so this must be called on a
     * thread that has one, such as the main thread.
     */
    public void refreshPermissionViewState(boolean usage, boolean window) {
        if (window) {
            windowMarkIcon.setVisibility(View.GONE);
            windowLoadingView.setVisibility(View.VISIBLE);
        }
        if (usage) {
            usageMarkIcon.setVisibility(View.GONE);
            usageLoadingView.setVisibility(View.VISIBLE);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPermissionStatus();

                // A row gets the green tick and stops taking taps only if its permission is now
                // granted and it is still visible. Otherwise the spinner is hidden and the
                // previous mark is shown again, whether or not that row was requested.
                if (windowGranted && windowPermissionView.getVisibility() == View.VISIBLE) {
                    windowPermissionView.setClickable(false);
                    windowLoadingView.setVisibility(View.INVISIBLE);
                    windowMarkIcon.setVisibility(View.VISIBLE);
                    windowMarkIcon.setText(R.string.icon_big_good);
                    windowMarkIcon.setTextColor(context.getResources().getColor(R.color.button_green_color));
                } else {
                    windowLoadingView.setVisibility(View.INVISIBLE);
                    windowMarkIcon.setVisibility(View.VISIBLE);
                }
                if (usageGranted && usagePermissionView.getVisibility() == View.VISIBLE) {
                    usagePermissionView.setClickable(false);
                    usageLoadingView.setVisibility(View.INVISIBLE);
                    usageMarkIcon.setVisibility(View.VISIBLE);
                    usageMarkIcon.setText(R.string.icon_big_good);
                    usageMarkIcon.setTextColor(context.getResources().getColor(R.color.button_green_color));

                } else {
                    usageLoadingView.setVisibility(View.INVISIBLE);
                    usageMarkIcon.setVisibility(View.VISIBLE);
                }

                // Like the close button, this dismiss then tells closeListener.
                if (windowGranted && usageGranted) {
                    dismiss();
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            }
        }, 1500);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface PermissionCallback {
        void grantUsageAccess();

        void grantWindow();
    }
}
