/*
 * Wraps PermissionRequester with a builder-style setup and an optional hint dialog. The setters
 * must be called before request(), which forwards grant results to the success and flow callbacks.
 * A denial that still allows a rationale shows the hint dialog, whose OK re-runs request(). A
 * permanent denial opens the app settings page, either at once when there is no hint text or from
 * the dialog's OK. Cancelling the dialog ends the flow through flowCallback.complete().
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.netmaster.R;

/**
 * 权限hint requester
 */
public class PermissionHintRequester {
    private Activity activity;
    private String[] permissions;
    private GrantSuccessCallback successCallback;
    private PermissionFlowCallback flowCallback;
    private GrantFailedCallback failedCallback;
    /**
     * A single dialog shared by both denial paths and created by whichever path runs first. Its OK
     * action therefore stays that first path's action until grantedComplete clears the field.
     */
    private AppAlertDialog hintDialog;
    private String hintText;


    private PermissionHintRequester(Activity activity) {
        this.activity = activity;
        this.permissions = null;
        this.flowCallback = null;
        this.successCallback = null;
        this.hintDialog = null;
        this.hintText = null;
    }

    /**
     * The constructor is private, so this is the only way to obtain an instance.
     */
    public static PermissionHintRequester with(Activity activity) {
        return new PermissionHintRequester(activity);
    }

    public PermissionHintRequester addGrantedSuccessCallBack(GrantSuccessCallback callback) {
        this.successCallback = callback;
        return this;
    }

    /**
     * Must be set before request(): granted() indexes the last element of this array, so a null
     * array throws there.
     */
    public PermissionHintRequester permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHintRequester addPerMissionCallBack(PermissionFlowCallback callback) {
        this.flowCallback = callback;
        return this;
    }

    public PermissionHintRequester addGrantedFailedCallBack(GrantFailedCallback failedCallBack) {
        this.failedCallback = failedCallBack;
        return this;
    }

    public PermissionHintRequester setHintStr(String hintStr) {
        this.hintText = hintStr;
        return this;
    }

    /**
     * A null activity skips PermissionRequester entirely and reports only grantedFailed. Each
     * non-null call builds a fresh PermissionRequester.
     */
    public void request() {

        if (null == activity) {
            if (null != failedCallback) {
                failedCallback.grantedFailed();
            }
        } else {

            PermissionRequester.with(activity).permission(permissions).addPerMissionCallBack(new PermissionRequester.PermissionCallback() {
                @Override
                public void granted(PermissionResult permissionResult) {
                    if (null != flowCallback) {
                        flowCallback.permissionGranted(permissionResult);
                    }
                    if (null != successCallback) successCallback.grantedSuccess(permissionResult.name);
                    // complete fires when the granted permission equals the last entry of the
                    // array given to permission() here. That array is not the narrowed,
                    // ungranted-only list PermissionRequester keeps internally.
                    if (permissionResult.name.equals(permissions[permissions.length - 1])) {
                        if (null != flowCallback) flowCallback.complete();
                    }
                }

                @Override
                public void alreadyGranted(String permission) {
                    if (null != flowCallback) flowCallback.alreadyGranted(permission);
                    if (null != successCallback) successCallback.grantedSuccess(permission);
                }

                @Override
                public void deniedShowAgain() {
                    // With no hint text, the rationale case does nothing, and this path delivers
                    // no complete call.
                    if (!TextUtils.isEmpty(hintText)) {
                        if (null == hintDialog)
                            hintDialog = createHintDialog(activity, hintText, new HintDialogActionCallback() {
                                @Override
                                public void actionHandler() {
                                    // Re-running request() re-filters the permissions, so any
                                    // granted in the meantime are reported as already granted
                                    // rather than requested again.
                                    PermissionHintRequester.this.request();
                                }

                                @Override
                                public void actionCancel() {
                                    if (null != flowCallback) flowCallback.complete();
                                }
                            });
                        // The isShowing check keeps one visible dialog when several results in one
                        // pass each reach a denial callback.
                        if (null != hintDialog && !hintDialog.isShowing()) hintDialog.show();
                    }
                }

                @Override
                public void denied(PermissionResult permissionResult) {
                    if (TextUtils.isEmpty(hintText)) {
                        // 1001 is the request code for startActivityForResult. The settings page's
                        // result goes to the activity's onActivityResult, not to any callback
                        // here.
                        PermissionRequester.toPermissionsSettingPage(activity, 1001);
                    } else {
                        if (null == hintDialog) {
                            hintDialog = createHintDialog(activity, hintText, new HintDialogActionCallback() {
                                @Override
                                public void actionHandler() {
                                    PermissionRequester.toPermissionsSettingPage(activity, 1001);
                                }

                                @Override
                                public void actionCancel() {
                                    if (null != flowCallback) flowCallback.complete();
                                }
                            });
                        }
                        if (null != hintDialog && !hintDialog.isShowing()) hintDialog.show();

                    }
                }

                @Override
                public void grantedComplete() {
                    // Dropping the cached dialog lets a later request build a new one with the
                    // action that fits its own denial path.
                    hintDialog = null;
                    if (null != flowCallback) flowCallback.complete();
                }

                @Override
                public void grantedFailed() {
                    if (null != failedCallback) failedCallback.grantedFailed();
                }
            }).request();
        }
    }

    /**
     * Returns null for empty content, which is why callers check hintDialog for null before show.
     * Both buttons dismiss before calling back, so a re-request that reaches deniedShowAgain finds
     * the dialog not showing and can show it again. Back-press or outside-touch cancel and the
     * cancel button both lead to actionCancel, while dismiss() on the OK path does not fire the
     * cancel listener.
     */
    private AppAlertDialog createHintDialog(Context context, String content, final HintDialogActionCallback callback) {
        if (TextUtils.isEmpty(content)) return null;
        // The dialog spans the width minus 24dp on each side and wraps its content height.
        return new AppAlertDialog.Builder(context).setContentView(R.layout.dialog_permission_hint).setText(R.id.tv_content, content)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMarginLeftAndRight(DensityUtil.dp2Px(24), DensityUtil.dp2Px(24))
                .setOnclickListener(R.id.action_cancel, new AppAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(View view, AppAlertDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.actionCancel();
                        }
                    }
                }).setOnclickListener(R.id.action_ok, new AppAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(View view, AppAlertDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.actionHandler();
                        }
                    }
                }).setOncancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.actionCancel();
                        }
                    }
                }).create();
    }

    public interface GrantSuccessCallback {
        void grantedSuccess(String grantedPermission);
    }

    public interface GrantFailedCallback {
        void grantedFailed();
    }

    public interface PermissionFlowCallback {

        void permissionGranted(PermissionResult permissionResult);

        void alreadyGranted(String permission);

        void complete();
    }

    public interface HintDialogActionCallback {
        void actionHandler();

        void actionCancel();
    }
}
