/*
 * Requests runtime permissions for an activity. request() first reports already-granted
 * permissions and narrows the array to the ungranted ones, then subscribes to
 * PermissionChecker.requestEach and maps each emitted PermissionResult to granted, deniedShowAgain
 * or denied. A stream error becomes grantedFailed. Static helpers check grants without building a
 * requester and open the app's settings page.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class PermissionRequester {
    private PermissionChecker checker;
    private Activity activity;
    private PermissionCallback callback;
    private String[] permissions;

    /**
     * A null activity leaves checker null, and requestInternal turns that into a single
     * grantedFailed call.
     */
    private PermissionRequester(Activity activity) {
        this.activity = activity;
        if (null != this.activity) {
            this.checker = new PermissionChecker(this.activity);
        }
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequester addPerMissionCallBack(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        requestInternal();
    }

    /**
     * Reports already granted permissions and keeps only the ungranted ones in {@code permissions}.
     * Returns true when every permission is already granted.
     */
    private boolean filterUngranted() {

        boolean result = true;
        List<String> ungrantedPermissions = new ArrayList<String>();
        int permissionFiltered = 0;
        // permissions must be set before request(), because a null array throws here.
        int total = permissions.length;
        for (String permission : permissions) {

            boolean isGranted = this.checker.isGranted(permission);
            if (!isGranted) {
                ungrantedPermissions.add(permission);
            } else {
                permissionFiltered++;
                // The count reaches total only when every permission was already granted. In that
                // case grantedComplete follows the last alreadyGranted. Example: [A,B] both
                // granted gives counts 1 then 2, and the second equals total.
                boolean checkAll = permissionFiltered == total;
                if (null != callback) {
                    callback.alreadyGranted(permission);
                    if (checkAll && ungrantedPermissions.size() == 0) {
                        callback.grantedComplete();
                    }
                }
            }
        }

        if (ungrantedPermissions.size() != 0) {
            result = false;
            String[] ungranted = new String[ungrantedPermissions.size()];
            for (int i = 0; i < ungrantedPermissions.size(); i++) {
                ungranted[i] = ungrantedPermissions.get(i);
            }
            // The field is pointed at a new array holding the ungranted permissions in their
            // original order. The array passed to permission() is not written to.
            permissions = ungranted;
        }
        return result;
    }


    @SuppressLint("CheckResult")
    private void requestInternal() {

        // checker is null only when the requester was built with a null activity.
        if (checker == null) {
            if (null != callback) callback.grantedFailed();
        } else {
            // When everything is already granted, nothing is requested, and the callbacks were all
            // delivered inside filterUngranted.
            boolean granted = filterUngranted();
            if (!granted) {
                final boolean[] complete = {granted};
                // Each emitted result is routed by its flags: granted goes to granted, a denial
                // that may still show a rationale goes to deniedShowAgain, and any other denial
                // goes to denied. Results are dropped when no callback is set.
                checker.requestEach(permissions).subscribe(new Consumer<PermissionResult>() {
                    @Override
                    public void accept(PermissionResult permissionResult) throws Exception {
                        if (null != callback) {
                            if (permissionResult.granted) {
                                callback.granted(permissionResult);
                                boolean checkAll = false;
                                int total = permissions.length;
                                if (total > 0) {
                                    checkAll = permissions[total - 1].equals(permissionResult.name);
                                } else {
                                    checkAll = true;
                                }
                                if (checkAll && complete[0]) {
                                    callback.grantedComplete();
                                }
                            } else if (permissionResult.shouldShowRationale) {
                                complete[0] = false;
                                callback.deniedShowAgain();
                            } else {
                                complete[0] = false;
                                callback.denied(permissionResult);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != callback) callback.grantedFailed();
                    }
                });

            }
        }
    }

    public interface PermissionCallback {
        void granted(PermissionResult permissionResult);

        void alreadyGranted(String permission);

        void deniedShowAgain();

        void denied(PermissionResult permissionResult);

        void grantedComplete();

        void grantedFailed();
    }

    /**
     * Returns false for a null activity. Otherwise it builds a new PermissionChecker for each
     * call.
     */
    public static boolean isGrantedPermission(Activity activity, String permission) {
        if (null == activity) {
            return false;
        }
        PermissionChecker checker = new PermissionChecker(activity);
        return checker.isGranted(permission);
    }

    /**
     * Stops at the first ungranted permission and returns false. An empty array returns true. A
     * null context makes each check false, so the result is false unless the array is empty.
     */
    public static boolean isGrantedPermissions(Context context, String[] permissions) {
        boolean check = false;
        for (String per : permissions) {
            if (!isPermissionGranted(context, per))
                return check;
        }
        check = true;
        return check;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        if (null == context) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Opens the system app-details screen for this app's own package. activity must be non-null,
     * and the result comes back through onActivityResult with requestCode.
     */
    public static void toPermissionsSettingPage(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
