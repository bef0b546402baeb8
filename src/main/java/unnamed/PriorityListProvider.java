/*
 * Picks the ordered list of ad network names that priority loaders walk for a placement key.
 * MOPUB_SL and SPLASH_F always get fixed lists. Any other key first asks AdConfigStore and, when
 * that returns null or throws, falls back to a built-in list chosen by key. Unknown keys share the
 * COLORFUL_EGG list. When NativeAdManager.hasFBApp reports false, every "facebook" entry is
 * removed from whichever list was chosen.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *列表优先级，用于优先级加载
 *
 * */
public class PriorityListProvider {

    private static PriorityListProvider instance;

    /**
     * Creates the single instance on the first call and returns it on later calls.
     */
    public static PriorityListProvider initInstance(){
        if(instance != null)
            return instance;
        else {
            instance = new PriorityListProvider();
            return instance;
        }
    }

    private PriorityListProvider(){
    }

    /**
     * placement must be non-null, since equalsIgnoreCase is called on it first.
     */
    public List<String> getPriorityList(Context context, String placement){
        List<String> returnList;

        if(placement.equalsIgnoreCase("MOPUB_SL")) {
            returnList = getMopubList(context);
        }
        else if ("SPLASH_F".equals(placement)) {
            returnList = getSplashList(context);
        }
        else {
            try {
                // A configured list takes precedence over the built-in lists for every key except
                // MOPUB_SL and SPLASH_F.
                returnList = AdConfigStore.getInstance(context).getPriorityList(placement);
            }catch (Exception e) {
                returnList = null;
            }

            if(returnList == null) {
                if(placement.equalsIgnoreCase("COLORFUL_EGG")) {
                    returnList = getColorfulEggList(context);
                }
                else if(placement.equalsIgnoreCase("HOME_BOTTOM_INTERSTITIAL") ||
                        placement.equalsIgnoreCase("RESULT_INTERSTITIAL")){
                    returnList = getBottomInterList(context);
                }
                else if (placement.equalsIgnoreCase("EXIT")){
                    returnList = getExitList(context);
                }
                else if (placement.equalsIgnoreCase("LOCK_SCREEN")
                        || placement.equalsIgnoreCase("DAILY_REPORT_DETAIL")) {
                    // An empty list gives a walking loader nothing to try, so
                    // PriorityInterstitialAd ends its load at once.
                    returnList = getEmptyList();

                }
                else if (placement.equalsIgnoreCase("SCREEN_IN")
                        || placement.equalsIgnoreCase("WIFI_SAFE")){
                    returnList = getFacebookAdxList(context);
                }
                else if (placement.equalsIgnoreCase("CWM_L")
                        || placement.equalsIgnoreCase("CWM_S")){
                    returnList = getCwmList(context);
                }
                else{
                    // Unknown keys get the facebook-then-admob order.
                    returnList = getColorfulEggList(context);
                }
            }
        }
        // For example, without the app [facebook, adx, admob] becomes [adx, admob]. With the app,
        // the list is returned as is.
        List<String> withoutFacebook = new ArrayList<>();
        if(!NativeAdManager.hasFBApp(context)) {
            for (int i = 0; i < returnList.size(); i++){
                if (!"facebook".equalsIgnoreCase(returnList.get(i))) {
                    withoutFacebook.add(returnList.get(i));
                }
            }
            returnList = withoutFacebook;
        }
        return returnList;
    }

    /**
     * Each built-in list is a new ArrayList, so callers may change it without affecting later
     * calls.
     */
    private List<String> getColorfulEggList(Context context){
        List<String> returnList = new ArrayList<>();
        returnList.add("facebook");
        returnList.add("admob");
        return returnList;
    }

    private List<String> getBottomInterList(Context context){
        List<String> returnList = new ArrayList<>();
        returnList.add("admob");
        returnList.add("facebook");
        return returnList;
    }

    private List<String> getFacebookAdxList(Context context){
        List<String> returnList = new ArrayList<>();
        returnList.add("facebook");
        returnList.add("adx");
        returnList.add("admob");
        return returnList;
    }

    private List<String> getCwmList(Context context){
        List<String> returnList = new ArrayList<>();
        returnList.add("adx");
        returnList.add("admob");
        returnList.add("admob_banner");
        return returnList;
    }

    private List<String> getExitList(Context context){
        List<String> returnList = new ArrayList<>();
        returnList.add("facebook");
        return returnList;
    }

    private List<String> getMopubList(Context context){
        List<String> returnList = new ArrayList<>();
        returnList.add("mopub_banner");
        returnList.add("facebook");
        return returnList;
    }

    private List<String> getSplashList(Context context){
        List<String> returnList = new ArrayList<>();
        returnList.add("admob");
        returnList.add("facebook");
        return returnList;
    }

    private List<String> getEmptyList(){
        return new ArrayList<>();
    }
}
