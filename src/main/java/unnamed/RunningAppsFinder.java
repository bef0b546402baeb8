/*
 * Builds a list of RunningAppInfo entries for non-system apps. On Android N and below it walks
 * running processes, then running services, and skips system apps and packages already listed. For
 * services it also skips a name match, input methods, white-listed packages and packages signed
 * like the "android" package. Above N it lists installed packages that are not system,
 * updated-system or stopped, with no pids. The packageNames set keeps each package to a single
 * entry, and platformSignature is cached across calls.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunningAppsFinder {
    /**
     * First signature of the "android" package, loaded on the first N-or-lower call; services
     * whose first signature equals it are skipped.
     */
    private static Signature platformSignature;

    public static List<RunningAppInfo> getRunningAppList(Context context) {
        List<RunningAppInfo> runningAppInfos = new ArrayList<>();
        // A null context gives an empty list rather than an exception.
        if (context == null) {
            return runningAppInfos;
        }
        Set<String> packageNames = new HashSet<>();
        // VERSION_CODES.N is API 24, so API 24 and below take this branch.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N){
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final PackageManager pm = context.getPackageManager();
                List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();

                for (int i = 0; i < apps.size(); i++) {
                    try {
                    int curapppid = apps.get(i).pid;
                    // Only the first package of each process is used, so other packages sharing
                    // that process are not listed.
                    String curAppName = apps.get(i).pkgList[0];
                    PackageInfo packageInfo = pm.getPackageInfo(curAppName, PackageManager.GET_SIGNATURES);
                    // getPackageInfo runs before the duplicate check, so a package that has gone
                    // away throws and is skipped by the inner catch.
                    if (packageNames.contains(curAppName) || AppUtils.isSystemApp(packageInfo)) {
                        continue;
                    }
                    RunningAppInfo runningAppInfo=new RunningAppInfo();
                    runningAppInfo.setPackageName(curAppName);
                    // Later processes of the same package are skipped, so each entry holds only
                    // the pid of the first one.
                    runningAppInfo.getPid().add(curapppid);
                    // FLAG_SYSTEM is bit 0, so type is either 0 or 1.
                    runningAppInfo.setType(packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
                    runningAppInfo.setFirstInstallTime(packageInfo.firstInstallTime);
                    runningAppInfo.setVersionName(packageInfo.versionName);
                    runningAppInfo.setUid(apps.get(i).uid);
                    runningAppInfo.setAppName(pm.getApplicationInfo(curAppName,  0).loadLabel(pm).toString());

                    runningAppInfos.add(runningAppInfo);
                    packageNames.add(curAppName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // If the "android" package cannot be found, the outer catch skips the whole
                // services pass and only process entries are returned.
                if(platformSignature==null){
                    PackageInfo sys = pm.getPackageInfo( "android", PackageManager.GET_SIGNATURES);
                    platformSignature = sys.signatures[ 0 ];}
                // Integer.MAX_VALUE asks for every running service.
                List<ActivityManager.RunningServiceInfo> run_services = am.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo running_service : run_services) {
                    try {
                    int pid = running_service.pid;
                    String packageName = running_service.service.getPackageName();
                    // Keeps the part before a colon, for example "com.app:remote" becomes
                    // "com.app".
                    if(packageName.contains(":")){
                        packageName=packageName.split(":")[0];
                    }
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    // The set check also drops packages already added by the process pass, so a
                    // package listed there keeps the process pid and uid.
                    if (AppUtils.isSystemApp(packageInfo)
                            || packageName.toLowerCase().contains("examplevendor")
                            || AppUtils.isInputMethodApp(context, packageName)
                            || BoostWhiteList.whiteList.contains(packageName)
                            || packageNames.contains(packageName))
                        continue;

                    ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                    // The flag checks run only while no platform signature is cached.
                    if(platformSignature!=null){
                        // Compares only the first signer of each package.
                        Signature signature = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0];
                        if (platformSignature.equals(signature))
                            continue;
                    }else{
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                                || (app.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                            continue;
                        }
                    }

                    RunningAppInfo runningAppInfo=new RunningAppInfo();
                    runningAppInfo.setPackageName(packageName);
                    runningAppInfo.getPid().add(pid);
                    runningAppInfo.setType(packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
                    runningAppInfo.setFirstInstallTime(packageInfo.firstInstallTime);
                    runningAppInfo.setVersionName(packageInfo.versionName);
                    runningAppInfo.setUid(running_service.uid);
                    runningAppInfo.setAppName(pm.getApplicationInfo(packageName,  0).loadLabel(pm).toString());

                    runningAppInfos.add(runningAppInfo);
                    packageNames.add(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            // Above N the list comes from installed packages instead of running ones. Entries get
            // the app's uid but no pid, and packages marked stopped are left out.
            try {
                final PackageManager pm = context.getPackageManager();
                List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
                for (int i = 0; i < packageInfoList.size(); i++) {
                    try {
                    PackageInfo packageInfo = packageInfoList.get(i);

                    // Keeps the part before any colon, the same rule as for service package names.
                    String curAppName  =  packageInfo.packageName.split(":")[0];

                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0) {

                        RunningAppInfo runningAppInfo=new RunningAppInfo();
                        runningAppInfo.setPackageName(curAppName);
                        runningAppInfo.setUid(packageInfo.applicationInfo.uid);
                        runningAppInfo.setType(packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
                        runningAppInfo.setFirstInstallTime(packageInfo.firstInstallTime);
                        runningAppInfo.setVersionName(packageInfo.versionName);
                        runningAppInfo.setAppName(pm.getApplicationInfo(packageInfo.packageName,  0).loadLabel(pm).toString());

                        runningAppInfos.add(runningAppInfo);
                        packageNames.add(curAppName);
                    }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){

            }

        }
        return runningAppInfos;
    }


}
