package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.fentedex.netmaster.R;

/**
 * Floating notice shown over the system settings while permissions are being granted for the
 * user. It stays until dismiss(), which also tells the callback.
 */
public class PermissionToast {

    public interface PermissionToastCallback {
        void dismiss();
    }

    private final FloatingToast toast;
    private PermissionToastCallback callback;

    public PermissionToast(Context context) {
        toast = new FloatingToast(context) {
        };
        toast.contentView = LayoutInflater.from(context).inflate(R.layout.layout_permission_toast, null);
        toast.gravity = Gravity.BOTTOM;
        // Shown until dismissed.
        toast.duration = 0;
    }

    public PermissionToast addPermissionToastCallBack(PermissionToastCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionToast show() {
        toast.show();
        return this;
    }

    public void dismiss() {
        toast.hide();
        if (callback != null) {
            callback.dismiss();
        }
    }
}
