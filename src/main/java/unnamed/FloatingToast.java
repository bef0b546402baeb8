/*
 * Shows a custom view as a full-width, non-focusable floating window through the application's
 * WindowManager, then removes it again. show() and hide() only post Runnables to a Handler, so the
 * real add and remove happen in handleShow() and handleHide() on that Handler's thread, in the
 * order they were posted. Callers set contentView, duration and gravity before show().
 * handleShow() copies gravity and offsets into the shared layoutParams and records the attached
 * view in anchorView, which handleHide() clears.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class FloatingToast {

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * toast, and that thread must have one.
     */
    private final Handler handler = new Handler();
    private WindowManager windowManager;
    /**
     * The view currently added to the window manager, or null; handleShow() compares it with
     * contentView so the same view is not added twice.
     */
    private View anchorView;
    /**
     * Milliseconds until the automatic hide; zero or less keeps the window up until hide() is
     * called.
     */
    public int duration = 2000;
    public int gravity = Gravity.TOP;
    private int offsetX;
    private int offsetY;
    private float horizontalMargin;
    private float verticalMargin;

    public View contentView;

    protected final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    protected final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            handleShow();
        }
    };

    protected final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };

    public FloatingToast(Context context) {
        init(context);
    }

    /**
     * The base constructor calls this, so an override runs before the subclass's own field
     * initializers; layoutParams is already set because base field initializers run before the
     * constructor body.
     */
    protected void init(Context context) {
        WindowManager.LayoutParams params = layoutParams;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = AppUtils.getWindowType();
        params.setTitle("Toast");

        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    protected void handleShow() {
        // Acts only when a different view is requested; a second show() with the same contentView
        // leaves the window as it is, though its delayed hide is still posted.
        if (anchorView != contentView) {
            handleHide();
            anchorView = contentView;
            final int gravity = this.gravity;
            layoutParams.gravity = gravity;
            // FILL gravity on an axis sets that axis's weight to 1 so the window stretches along
            // it; nothing here sets the weights back to 0.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    == Gravity.FILL_HORIZONTAL) {
                layoutParams.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK)
                    == Gravity.FILL_VERTICAL) {
                layoutParams.verticalWeight = 1.0f;
            }
            layoutParams.x = offsetX;
            layoutParams.y = offsetY;
            layoutParams.verticalMargin = verticalMargin;
            layoutParams.horizontalMargin = horizontalMargin;
            // addView rejects a view that still has a parent, so the view is detached first.
            if (anchorView.getParent() != null) {
                windowManager.removeView(anchorView);
            }

            try {
                windowManager.addView(anchorView, layoutParams);
            }catch (Exception e){
                // A failed add clears anchorView, so a later show() tries the add again instead of
                // treating the view as shown.
                anchorView = null;
            }
        }
    }

    protected void handleHide() {
        if (anchorView != null) {
            if (anchorView.getParent() != null) {
                windowManager.removeView(anchorView);
            }
            anchorView = null;
        }
    }

    public void show() {
        handler.post(showRunnable);

        // Both Runnables go to the same Handler, so the hide runs after the show; a new show()
        // before the delay ends does not cancel the earlier pending hide.
        if (duration > 0) {
            handler.postDelayed(hideRunnable, duration);
        }
    }

    public void hide() {
        handler.post(hideRunnable);
    }
}
