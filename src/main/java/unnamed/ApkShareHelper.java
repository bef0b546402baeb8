/*
 * Shares the running app's own installed package file through the system share sheet. It looks up
 * the package's source directory, turns that path into a content Uri through FileUtils, and hands
 * the Uri to ShareHelper with a wildcard MIME type. When no Uri can be produced, it shows a
 * failure toast instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fentedex.netmaster.R;

import java.io.File;

public class ApkShareHelper {
    public static void shareApk(Activity activity) {
        if (activity != null) {
            String sourcePath = getApkPath(activity);
            Uri uri = getApkUri(activity, sourcePath);

            if (uri == null) {
                ToastUtils.showToast(activity, R.string.failed_backup);
            } else {
                ShareHelper.ShareBuilder shareBuilder = new ShareHelper.ShareBuilder(activity);
                shareBuilder.setContentType("*/*").setShareFileUri(uri).setTitle("Share").build().shareBySystem();
            }
        }
    }
    
    private static Uri getApkUri(final Context context, String filePath){
    	Uri fileUri = null;
    	try {
    		fileUri = FileUtils.getFileUri(context, "*/*", new File(filePath));
    	}catch (Exception e){}
        return fileUri;
    }
    
    private static String getApkPath(Context context){
    	String apk = "";
    	try {
    		PackageManager pm = context.getPackageManager();
        	ApplicationInfo pkg = null;
        		pkg = pm.getApplicationInfo(context.getPackageName(), 0);
        	// sourceDir is the path of the installed base package file for this app.
        	apk = pkg.sourceDir;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return apk;
    }
}
