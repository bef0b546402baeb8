/*
 * Base for screens that are added straight to the WindowManager as their own window instead of
 * being hosted in an Activity. showView checks the ROM popup permission and inflates the subclass
 * layout. It then picks full-screen or wrap-content window parameters, adds the view, calls
 * initView and onShow, and registers on EventBus so home clicks reach onHomePress. removeView
 * calls onClose, detaches the window and unregisters, and the shown flag keeps showView from
 * adding the same view twice until then. Back presses come from the back key through onKey or from
 * an optional R.id.back view, and the onBackPressed argument tells the two apart.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFloatView implements View.OnKeyListener {
    protected static String addViewAction = "ADD_VIEW";
    protected ViewGroup rootView;
    /**
     * Views are inflated and the WindowManager is obtained from the application instance, not from
     * an Activity.
     */
    protected Context context = ApplicationEx.getInstance();
    private WindowManager windowManager;
    private int layoutId;
    /**
     * Set only after the window is added and initView returns; showView does nothing while it is
     * true.
     */
    private AtomicBoolean shown = new AtomicBoolean(false);
    private boolean removed;
    private boolean miui = false;
    private boolean huaweiRom = false;

    /**
     * Should add view to Window.
     *
     * @return true if system attribute and permission are compatible, or false
     */
    private boolean canShowView() {
        // Only MIUI and Huawei ROMs are checked, MIUI first; on any other ROM the result stays
        // true.
        boolean canAdd = true;
        if (miui) {
            if (!MiuiUtils.isMiuiPopupAllowed(ApplicationEx.getInstance()))
                canAdd = false;
        } else if (huaweiRom) {
            if (!PermissionUtils.checkHuaWeiFloatWindowPermission(ApplicationEx.getInstance()))
                canAdd = false;
        }
        return canAdd;
    }

    protected boolean isFloatWindow() {
        return false;
    }

    protected abstract int getLayoutId();

    public final void showView() {
        if (!shown.get()) {
            try {
                // The ROM flags are read again on every show, so canShowView uses current values.
                miui = MiuiUtils.isMiui();
                huaweiRom = PermissionUtils.checkIsHuaweiRom();
                // A refused permission goes to onError, and nothing is added or registered.
                if (!canShowView()) {
                    onError(new Exception("add view is disable by system compatibility."));
                    return;
                }
                this.layoutId = getLayoutId();
                rootView = getLayoutView(context);
                // The root must be focusable in touch mode to receive key events, so onKey can see
                // the back key.
                rootView.setOnKeyListener(this);
                rootView.setFocusableInTouchMode(true);
                rootView.setFocusable(true);
                if (needSetStatusBarMargin()) {
                    // Requires the layout to contain R.id.layout_root inside a FrameLayout; its
                    // top margin is set to 24dp, converted to pixels.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.findViewById(R.id.layout_root).getLayoutParams();
                    layoutParams.topMargin = DensityUtil.dp2Px(24);
                }
                int windowType = AppUtils.getWindowType();
                WindowManager.LayoutParams layoutParams;
                // Subclasses returning true get a wrap-content window; otherwise the window fills
                // the screen, is translucent and uses the full-screen layout flags.
                if (isFloatWindow()) {
                    layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = windowType;
                    layoutParams.format = 1;
                    layoutParams.flags = 32;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
                }

                layoutParams.gravity = Gravity.TOP;
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // Despite the hook's name, returning true applies the page_anim style to the
                // window.
                if (removeViewAnimation()) {
                    layoutParams.windowAnimations = R.style.page_anim;
                }
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(rootView, layoutParams);
                initView();
                shown.set(true);
            } catch (Exception e) {
                onError(e);
                return;
            }
            if (findViewById(R.id.back) != null) {
                findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed(true);
                    }
                });

            }
            onShow();
            // The check keeps a repeated show from registering the same object on EventBus twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    /**
     * 移除视图
     */
    public final void removeView() {
        // onClose runs before the window is detached, so subclasses can still reach their views.
        removed = true;
        onClose();
        try {
            // If the view was never shown, rootView may be null; that exception is swallowed and
            // shown is still cleared in finally.
            if (rootView.getParent() != null) {
                windowManager.removeViewImmediate(rootView);
                rootView.removeAllViews();
                rootView = null;
            }
        } catch (Exception e) {
        } finally {
            // Reset even when removal throws, so showView can add the view again later.
            shown.set(false);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected ViewGroup getLayoutView(final Context context) {
        return (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutId(), null);
    }

    protected boolean removeViewAnimation() {
        return true;
    }

    protected boolean needSetStatusBarMargin() {
        return true;
    }

    protected abstract void initView();



    protected abstract void onError(Throwable t);

    protected final View findViewById(final int id) {
        return rootView.findViewById(id);
    }

    protected abstract void onClose();

    protected abstract void onShow();

    protected abstract void onBackPressed(boolean buttonPressed);

    protected abstract void onHomePress();

    /**
     * EventBus calls this on the main thread because of the method name, and forwards each
     * home-click event to the subclass.
     */
    public void onEventMainThread(EventOnHomeClick event) {
        onHomePress();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean continueEvent = true;
        // Only the release of the back key counts, so one press calls onBackPressed once; false
        // marks the hardware key rather than the R.id.back view. The method returns false for this
        // event and true for every other key event.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed(false);
            continueEvent = false;
        }

        return continueEvent;
    }
}
