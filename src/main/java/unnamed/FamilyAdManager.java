/*
 * Keeps one lazily created shared instance holding a fixed list of four package names and a map
 * from three of them to drawable resources. getAllAdDataWithSourceType fetches ad items for a
 * source type from AdManager and, for "LION_FAMILY" only, reorders that same list so items whose
 * app is installed come last. parseFeatureData is a standalone static splitter for "##"-delimited
 * strings.
 */
package unnamed;

import android.text.TextUtils;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyAdManager {
    /**
     * volatile makes a thread that passes the unlocked null check in getInstance see a fully
     * constructed object, not a partly published one.
     */
    private static volatile FamilyAdManager instance = null;
    private ArrayList<Object> pendingAds = new ArrayList<>();

    public ArrayList<String> familyApps=new ArrayList<String>() {
        {
            add("com.fentedex.battery");
            add("com.lm.powersecurity");
            add("com.fentedex.powerclean");
            add("com.fentedex.flashlight");
        }
    };

    public Map<String, Integer> appIcons=new HashMap<String, Integer>(){
        {
            put("com.fentedex.battery", R.drawable.bar_pb_round6dp);
            put("com.lm.powersecurity", R.drawable.bar_ps_round6dp);
            put("com.fentedex.powerclean", R.drawable.bar_pc_round6dp);
        }
    };

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each constructing one.
     */
    public static FamilyAdManager getInstance() {
        if (instance == null) {
            synchronized (FamilyAdManager.class) {
                if (instance == null) {
                    instance = new FamilyAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The list returned by getMultiAds is reordered in place and handed back, so the caller gets
     * the same list object AdManager produced.
     */
    public List<AdItem> getAllAdDataWithSourceType(String sourceType) {
        List<AdItem> apps = AdManager.getInstance(ApplicationEx.getInstance()
                .getApplicationContext()).getMultiAds(sourceType, false);
        //已经安装的放到后面
        if ("LION_FAMILY".equals(sourceType)) moveInstalledToEnd(apps);
        return apps;
    }

    /**
     * 将已安装的app放到后面
     */
    private void moveInstalledToEnd(List<AdItem> apps) {
        // The loop reads the original list and edits only this copy, which avoids a
        // ConcurrentModificationException. Each installed item is removed and re-appended, so
        // relative order is kept in both groups. Example with A and C installed: [A,B,C] becomes
        // [B,C,A] after A, then [B,A,C] after C.
        List<AdItem> sortApps = new ArrayList<AdItem>();
        sortApps.addAll(apps);
        for (AdItem app : apps) {
            if (AppRunningUtils.isAppInstalled(ApplicationEx.getInstance(), app.packageName)) {
                sortApps.remove(app);
                sortApps.add(app);
            }
        }
        // Clearing and refilling the caller's list, rather than returning the copy, makes the new
        // order visible through the reference the caller already holds.
        apps.clear();
        apps.addAll(sortApps);
    }


    /**
     * Null or empty input gives an empty list. Otherwise String.split drops trailing empty pieces
     * but keeps leading ones, so "a##b" gives [a, b], "a##" gives [a] and "##a" gives ["", a].
     */
    public static ArrayList<String> parseFeatureData(String data){
        ArrayList<String> featureDataList=new ArrayList<>();
        if(featureDataList.isEmpty()&&!TextUtils.isEmpty(data)){
            String[]items= data.split("##");
            featureDataList.clear();
            for (String item:items){
                featureDataList.add(item);
            }
        }
        return featureDataList;
    }
}
