/*
 * Builds themed alert dialogs from a layout. The nested Builder collects texts, colors, images,
 * visibilities, click handlers, sizing and listeners into a DialogController.AlertParams. create()
 * builds the dialog, has the params apply themselves to its controller, then copies the cancel and
 * key settings onto it. Each view id keeps one value per setting, so a later call for the same id
 * replaces the earlier one. The last dialog built is kept in a static field for global lookup.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.fentedex.netmaster.R;

public class AppAlertDialog extends BaseDialog {

    /**
     * Most recently created dialog across all builders; null until the first create() call, and
     * replaced on each later one.
     */
    private static AppAlertDialog current;

    public static AppAlertDialog getAlertDialog() {
        return current;
    }

    /**
     * Field initializers run after super(context, theme) returns, so getWindow() here already
     * yields the dialog's window; the controller's view helper stays unset until create() applies
     * the params.
     */
    private DialogController controller = new DialogController(this, getWindow());

    public AppAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Looks up a view inside the applied content layout through the controller, so it needs a
     * dialog produced by Builder.create().
     */
    public <T extends View> T getView(int viewId) {

        return controller.getView(viewId);
    }


    public static class Builder {

        private final DialogController.AlertParams params;

        public Builder(Context context) {
            this(context, R.style.Dialog);
        }

        public Builder(Context context, int theme) {
            params = new DialogController.AlertParams(context, theme);
        }

        /**
         * 设置显示view
         */
        public Builder setContentView(int layoutResId) {
            // Clearing contentView makes apply() build the layout from this resource id, since a
            // non-null view would take priority there.
            params.contentView = null;
            params.contentViewId = layoutResId;
            return this;
        }

        public Builder setOnCancelable(boolean cancelable) {

            params.cancelable = cancelable;
            return this;
        }

        /**
         * 设置文本资源
         */

        public Builder setText(int viewId, CharSequence text) {

            params.texts.put(viewId, text);
            return this;
        }

        /**
         * colorId is a color resource id, not a color value; apply() resolves it through the
         * context's resources.
         */
        public Builder setTextColor(int viewId, int colorId) {

            params.textColors.put(viewId, colorId);
            return this;
        }

        public Builder setImage(int viewId, int resId) {
            params.images.put(viewId, resId);
            return this;
        }

        public Builder setVisibility(int viewId, int visibility) {

            params.visibilities.put(viewId, visibility);
            return this;
        }

        public Builder setOnclickListener(int viewId, View.OnClickListener listener) {

            params.clickListeners.put(viewId, listener);
            return this;
        }

        public Builder setOnclickListener(int viewId, OnDialogClickListener listener) {

            params.customClickListeners.put(viewId, listener);
            return this;
        }


        /**
         * 通过设置左、右边框，自动适应宽度
         */
        public Builder setMarginLeftAndRight(int marginLeft, int marginRight) {

            // A non-zero margin makes apply() replace the width with screen width minus both
            // margins; for example, 1080 px minus 48 and 48 gives 984.
            params.marginLeft = marginLeft;
            params.marginRight = marginRight;
            return this;
        }

        /**
         * 设置最大宽度
         */
        public Builder setMaxWidth(int maxWidth) {
            // Zero means no cap; otherwise apply() uses the smaller of this and the computed
            // width.
            params.maxWidth = maxWidth;
            return this;
        }

        /**
         * 设置指定宽度和高度
         */

        public Builder setWidthAndHeight(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }


        /**
         * 添加动画
         */

        public Builder addAnimation(int animationId) {

            params.animation = animationId;
            return this;
        }

        public Builder setOncancelListener(DialogInterface.OnCancelListener onCancelListener) {

            params.cancelListener = onCancelListener;
            return this;
        }

        /**
         * 设置监听对话框
         */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            params.keyListener = onKeyListener;
            return this;
        }

        public AppAlertDialog create() {

            current = new AppAlertDialog(params.context, params.theme);

            params.apply(current.controller);

            current.setCancelable(params.cancelable);
            // Only cancelable dialogs are also set to cancel on an outside touch; when false, the
            // outside-touch flag is not touched here.
            if (params.cancelable)
                current.setCanceledOnTouchOutside(true);

            current.setOnCancelListener(params.cancelListener);
            current.setOnDismissListener(params.dismissListener);

            if (params.keyListener != null)
                current.setOnKeyListener(params.keyListener);

            return current;
        }

    }

    public interface OnDialogClickListener {
        /**
         * Receives the dialog along with the clicked view, so the handler can act on the dialog
         * itself.
         */
        public void onClick(View view, AppAlertDialog dlg);
    }
}
