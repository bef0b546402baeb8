package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the app's dialogs. With an outside-click listener set, touches outside the dialog are
 * taken by the dialog instead of cancelling it.
 */
public class BaseDialog extends Dialog {

    private DialogCallbacks.OutsideClickListener outsideClickListener;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOutSideClickListener(DialogCallbacks.OutsideClickListener listener) {
        this.outsideClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (outsideClickListener != null && isOutside(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        if (getWindow() == null) {
            return false;
        }
        View decor = getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        return x < 0 || y < 0 || x > decor.getWidth() || y > decor.getHeight();
    }
}
