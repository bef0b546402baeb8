/*
 * Connects an AppAlertDialog to its window and to the ViewHelper that holds its inflated content.
 * AlertParams is the plain settings bag the Builder fills. apply() turns it into a ViewHelper,
 * installs that view as the dialog content, and hands the helper to the controller. It then pushes
 * each per-view setting onto the views and sizes and positions the window. getView works only
 * after apply has set the helper.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 控制内部Dialog的工具方法
 */

class DialogController {

    private Window window;
    private AppAlertDialog dialog;
    private ViewHelper viewHelper;

    public DialogController(AppAlertDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    public void setViewHelper(ViewHelper helper) {
        this.viewHelper = helper;

    }

    /**
     * Delegates to the helper set by apply(); before that the helper is null.
     */
    public <T extends View> T getView(int viewId) {

        return viewHelper.getView(viewId);
    }

    public AppAlertDialog getDialog() {
        return dialog;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * 绑定参数DialogController
     */

    public static class AlertParams {

        public Context context;
        public int theme;
        /**
         * Defaults are cancelable, wrap-content size, centered, no width cap and no animation;
         * zero for animation or maxWidth means leave unset.
         */
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public DialogCallbacks.OutsideClickListener outsideClickListener;
        public int animation, gravity;
        /**
         * Each SparseArray maps a view id to one setting, so the last value stored for an id wins.
         */
        public SparseArray<CharSequence> texts = new SparseArray<CharSequence>();
        public SparseArray<Integer> textResIds = new SparseArray<Integer>();
        public SparseArray<Integer> textSizes = new SparseArray<Integer>();
        /**
         * Values are color resource ids, resolved to colors in apply().
         */
        public SparseArray<Integer> textColors = new SparseArray<Integer>();
        public SparseArray<View.OnClickListener> clickListeners = new SparseArray<View.OnClickListener>();
        public SparseArray<AppAlertDialog.OnDialogClickListener> customClickListeners = new SparseArray<AppAlertDialog.OnDialogClickListener>();
        public SparseArray<Integer> images = new SparseArray<Integer>();
        public SparseArray<Integer> visibilities = new SparseArray<Integer>();
        public View contentView;
        public int contentViewId;
        public int width, height, marginLeft, marginRight, maxWidth, yOffset;

        public AlertParams(Context context, int theme) {
            this.context = context;
            this.theme = theme;
            this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.maxWidth = 0;
            this.animation = 0;
            this.gravity = Gravity.CENTER;
        }


        public void apply(DialogController controller) {

            ViewHelper viewHelper = null;

            // A resource id is checked first, but a non-null contentView replaces it, so a set
            // view takes priority.
            if (contentViewId != 0) {
                viewHelper = new ViewHelper(context, contentViewId);
            }

            if (contentView != null) {
                viewHelper = new ViewHelper();
                viewHelper.setContentView(contentView);
            }

            // Neither a layout id nor a view was given, so there is nothing to show.
            if (viewHelper == null) {
                throw new IllegalArgumentException("not setContentView()");
            }

            // Content is installed and the helper stored before the settings loops, which need the
            // views to exist.
            controller.getDialog().setContentView(viewHelper.getContentView());
            controller.setViewHelper(viewHelper);

            if (outsideClickListener != null)
                controller.getDialog().setOutSideClickListener(outsideClickListener);

            int textSize = texts.size();
            for (int i = 0; i < textSize; i++) {
                viewHelper.setText(texts.keyAt(i), texts.valueAt(i));
            }
            int textResIdSize = textResIds.size();
            for (int i = 0; i < textResIdSize; i++) {
                viewHelper.setText(textResIds.keyAt(i), textResIds.valueAt(i).intValue());
            }

            int textSizeSize = textSizes.size();
            for (int i = 0; i < textSizeSize; i++) {
                viewHelper.setTextSize(textSizes.keyAt(i), textSizes.valueAt(i).intValue());
            }

            int textColorSize = textColors.size();
            for (int i = 0; i < textColorSize; i++) {
                viewHelper.setTextColor(textColors.keyAt(i), context.getResources().getColor(textColors.valueAt(i).intValue()));
            }

            int imageSize = images.size();
            for (int i = 0; i < imageSize; i++) {
                viewHelper.setImage(images.keyAt(i), images.valueAt(i).intValue());
            }

            int visibilitySize = visibilities.size();
            for (int i = 0; i < visibilitySize; i++) {
                viewHelper.setVisibility(visibilities.keyAt(i), visibilities.valueAt(i).intValue());
            }

            int clickListenerSize = clickListeners.size();
            for (int i = 0; i < clickListenerSize; i++) {
                viewHelper.setOnClickListener(clickListeners.keyAt(i), clickListeners.valueAt(i));
            }

            int customClickListenerSize = customClickListeners.size();
            for (int i = 0; i < customClickListenerSize; i++) {
                // These handlers also receive the dialog, unlike the plain listeners above.
                viewHelper.setOnClickListener(customClickListeners.keyAt(i), customClickListeners.valueAt(i), controller.getDialog());
            }

            // adjust container params
            Window window = controller.getWindow();

            window.setGravity(gravity);

            int windownAnim = animation;
            if (windownAnim != 0) {
                window.setWindowAnimations(animation);
            }

            // Any non-zero margin recomputes width from screen pixels and discards the default or
            // set width; for example, 1080 minus 40 and 40 gives 1000.
            if (marginLeft != 0 || marginRight != 0) {
                width = context.getResources().getDisplayMetrics().widthPixels - marginLeft - marginRight;
            }
            // The cap only narrows: width 1000 with maxWidth 900 gives 900, and maxWidth 1200
            // keeps 1000. WRAP_CONTENT is -2, so without margins the cap leaves -2 unchanged.
            if (maxWidth != 0) {
                width = maxWidth > width ? width : maxWidth;
            }

            // Width, height and vertical offset are written through the window's attributes;
            // yOffset stays 0 unless set on the params.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            params.y = yOffset;
            window.setAttributes(params);

        }
    }
}
