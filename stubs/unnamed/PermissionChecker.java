// Stand-in for the runtime-permission helper library the app was built with (not served by Maven
// Central): asks Android for runtime permissions through a headless fragment and reports each
// permission's result, in request order, on an RxJava Observable.
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class PermissionChecker {
    private static final String TAG = "PermissionChecker";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Below Android 6 permissions are granted at install.
     */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One result per permission: those already granted at once, the others after the user
     * answered the system dialog; then the stream completes.
     */
    public Observable<PermissionResult> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<PermissionResult>() {
            @Override
            public void subscribe(ObservableEmitter<PermissionResult> emitter) {
                List<String> toAsk = new ArrayList<String>();
                for (String permission : permissions) {
                    if (isGranted(permission)) {
                        emitter.onNext(new PermissionResult(permission, true, false));
                    } else {
                        toAsk.add(permission);
                    }
                }
                if (toAsk.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = toAsk.toArray(new String[toAsk.size()]);
                fragment.emitter = emitter;
                FragmentManager manager = activity.getFragmentManager();
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Holds one request to the system and hands its answer to the waiting emitter.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        ObservableEmitter<PermissionResult> emitter;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null && emitter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                boolean granted = results[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new PermissionResult(names[i], granted,
                        !granted && shouldShowRequestPermissionRationale(names[i])));
            }
            emitter.onComplete();
            emitter = null;
            permissions = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
