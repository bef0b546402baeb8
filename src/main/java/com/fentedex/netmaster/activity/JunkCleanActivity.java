/*
 * Estimates reclaimable app data by summing the size of each storage root's Android/data folder on
 * a background thread, then shows the figure in megabytes as an animated counter.
 * getSearchPathList picks the roots, getFileSize measures each folder, and getJunkSize adds them
 * up. The total is sent to resultHandler as a message, so the views are only touched on the UI
 * thread. The clean-up button opens the com.fentedex.powerclean app if it is installed, or its
 * store listing otherwise.
 */
package com.fentedex.netmaster.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.powerApp.RiseNumberTextView;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.utils.WifiNative;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.FamilyNavigator;
import unnamed.NewUserRecorder;
import unnamed.StatusBarUtil;
import unnamed.StorageVolumeLister;
import unnamed.StorageVolumePathReader;

public class JunkCleanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created while the activity is constructed, so it handles messages on the main looper. It
     * receives the megabyte count from the worker thread started in onCreate and swaps the info
     * panel for the result panel.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                findViewById(R.id.junkclean_info).setVisibility(View.GONE);
                findViewById(R.id.junclean_result).setVisibility(View.VISIBLE);
                // msg.obj holds the boxed Integer sent by the worker. Its absolute value is taken,
                // and anything under 100 is raised by 100: 0 shows as 100 and 42 as 142, while 250
                // stays 250.
                int junkSize = Math.abs((int) msg.obj);
                if (junkSize < 100)
                    junkSize = junkSize + 100;

                junkSizeText = (RiseNumberTextView) findViewById(R.id.junks_MB);
                junkSizeText.withNumber(junkSize);
                // The counter climbs to the value over 5000 ms. The end listener is empty, so
                // nothing follows the animation.
                junkSizeText.setDuration(5000);
                junkSizeText.start();

                junkSizeText.setOnEnd(new RiseNumberTextView.OnEndFinishListener() {
                    @Override
                    public void onEndFinish() {
                    }
                });


            }catch (Exception e){
                // A failure here, such as a missing view, is only printed and leaves the panels in
                // whatever state they had reached.
                e.printStackTrace();
            }
        }
    };
    private RiseNumberTextView junkSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junksclean);
        StatusBarUtil.translucentStatusBar(this);
        ActionBar actionbar=((ActionBar) findViewById(R.id.actionbar));
        actionbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar back button always returns to the main screen with -1, unlike the
                // system back key, which does so only when the screen was entered from the
                // toolbar.
                FamilyNavigator.toMain(JunkCleanActivity.this,-1);
                finish();
            }
        });

        findViewById(R.id.bt_Clean_Up_Now).setOnClickListener(this);


        // The directory walk can be slow, so it runs off the UI thread. Bytes are divided by 1000
        // twice to give decimal megabytes, truncated by the int cast: 2,750,000 bytes becomes 2.
        new Thread() {
            @Override
            public void run() {
                int time = (int) (getJunkSize() / 1000 / 1000);

                Message message = resultHandler.obtainMessage();
                message.obj = Integer.valueOf(time);
                resultHandler.sendMessage(message);
            }
        }.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 35);

        FlurryAgent.logEvent("PC导量页面");
        if(isEnterToolsbar()){
            FlurryAgent.logEvent("PC导量页面--工具栏");
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        WifiNative.GetInstance().mkillme();
    }

    @Override
    public void onBackPressed() {
        // The toolbar entry flag comes from the base class. Only in that case does back go to the
        // main screen with 0 before finishing.
        if(isEnterToolsbar()) {
            FamilyNavigator.toMain(this,0);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_Clean_Up_Now:
                // When the cleaner is installed, its launcher intent is started. Otherwise the
                // market: link is tried first; if no app handles it, the same listing is opened as
                // an https page. A failure there is ignored, so the tap then does nothing.
                if(isPackageInstalled(this, "com.fentedex.powerclean")){
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.fentedex.powerclean");
                    startActivity(intent);
                }else{
                    try {
                        Uri uri = Uri.parse("market://details?id=com.fentedex.powerclean&referrer=channel%3Dnetwork_master%26sub_ch%3Djuck_clean");
                        Intent mIntent = new Intent("android.intent.action.VIEW", uri);
                        startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        //如果没有Google Play商店,跳转到浏览器
                        try {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.fentedex.powerclean&referrer=channel%3Dnetwork_master%26sub_ch%3Djuck_clean");
                            Intent mIntent = new Intent("android.intent.action.VIEW", uri);
                            startActivity(mIntent);
                        }catch (Exception exception){

                        }
                    }

                }

                break;
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves pInfo null.
     * The method therefore answers true only when the package manager returned info.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo != null;
    }

    /**
     * Adds up the Android/data folder under each root from getSearchPathList and skips roots
     * without that folder. An empty path list yields 0, which the handler then shows as 100.
     */
    private long getJunkSize() {
        List<String> srcPathList = getSearchPathList();
        Iterator localIterator = srcPathList.iterator();
        long result = 0L;

        while (localIterator.hasNext()) {
            String str_parentDir = (String) localIterator.next();
            String str_cacheDir = str_parentDir + File.separator + "Android/data";

            File file_cacheDir = new File(str_cacheDir);

            if (file_cacheDir == null)
                continue;
            if (!file_cacheDir.exists())
                continue;

            result += getFileSize(file_cacheDir);
        }
        return result;
    }

    /**
     * Builds the list of storage roots to scan. Above API 10, every volume from
     * StorageVolumeLister is considered except /data, /system, /dev, /cache and /sys. A root is
     * kept only if listing it returns at least one entry, and from API 19 it must also pass the
     * probe in CheckStorageaccess. Older versions use the primary external storage directory when
     * it is mounted. Exceptions and OutOfMemoryError are caught, so a failure midway keeps the
     * roots found so far.
     */
    public List<String> getSearchPathList() {
        List<String> externalMounts = new ArrayList<String>();
        try {
            if (android.os.Build.VERSION.SDK_INT > 10) {
                StorageVolumeLister localStorageVolumeLister = new StorageVolumeLister(
                        this);
                Object[] arrayOfObject = localStorageVolumeLister
                        .getVolumeList();
                int i = arrayOfObject.length;
                for (int j = 0; j < i; j++) {
                    Object dev = arrayOfObject[j];
                    String externalStoragePath = StorageVolumePathReader
                            .getStorageVolumePath(dev);
                    if (externalStoragePath.equals("/data"))
                        continue;
                    if (externalStoragePath.equals("/system"))
                        continue;
                    if (externalStoragePath.equals("/dev"))
                        continue;
                    if (externalStoragePath.equals("/cache"))
                        continue;
                    if (externalStoragePath.equals("/sys"))
                        continue;

                    File mExternalStorageFile = new File(
                            externalStoragePath);
                    if (mExternalStorageFile.listFiles() != null
                            && mExternalStorageFile.listFiles().length > 0) {

                        if (Build.VERSION.SDK_INT >= 19) {
                            if (CheckStorageaccess(externalStoragePath))
                                externalMounts.add(externalStoragePath);
                        } else {
                            externalMounts.add(externalStoragePath);
                        }

                    }
                }
            } else {
                String externalStorageState = Environment
                        .getExternalStorageState();
                if (externalStorageState
                        .equals(Environment.MEDIA_MOUNTED)) {
                    File mExternalStorageFile = Environment
                            .getExternalStorageDirectory();
                    if (mExternalStorageFile.listFiles() != null
                            && mExternalStorageFile.listFiles().length > 0) {
                        externalMounts.add(mExternalStorageFile.getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            // If nothing qualified, including after a caught failure, the primary external storage
            // directory is added when it lists at least one entry. Otherwise the list is returned
            // empty.
            if (externalMounts.size() == 0) {
                File mExternalStorageFile = Environment
                        .getExternalStorageDirectory();
                if (mExternalStorageFile.listFiles() != null
                        && mExternalStorageFile.listFiles().length > 0) {
                    externalMounts.add(mExternalStorageFile.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return externalMounts;
    }


    /**
     * Returns true only if creating and then deleting a probe file in the folder throws no
     * exception.
     */
    public boolean CheckStorageaccess(String path) {
        File mTestFile;
        try {
            File sd = new File(path);
            mTestFile = new File(sd, "liont.txt");
            if (!mTestFile.exists()) {
                mTestFile.createNewFile();
            }
            mTestFile.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null gives 0 and a plain file gives File.length. A directory is measured by the native
     * mgetpathsize call, whose result getJunkSize treats as bytes.
     */
    private long getFileSize(File file_cacheDir) {
        if (file_cacheDir == null) {
            return 0;
        }
        if (file_cacheDir.isFile()) {
            return file_cacheDir.length();
        }
        long size = WifiNative.GetInstance().mgetpathsize(file_cacheDir.getPath());
        return size;
    }


}
