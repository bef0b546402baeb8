/*
 * Answers ad-related yes/no questions from values stored in SettingsManager and ServerConfig,
 * checked against the install time from DateUtils. Every method reads its values again on each
 * call, and nothing is cached here.
 */
package unnamed;

import com.fentedex.netmaster.ApplicationEx;

public class AdsSwitches {


  /**
   * 是否是新用户
   */
  public static boolean isMeetAdsNewUser(){
    // The interval is in hours and is 72 when no value is stored. The user stays new until that
    // many hours have passed since install.
    int time = SettingsManager
        .getSettingInstance(ApplicationEx.getInstance())
        .getInt("server_ads_new_user_time_interval", 72);
    return !DateUtils.isMeetTimeHourInterval(DateUtils.getInStallTime(), time); // 如果没到规定的时间，则为“新用户”
  }

  public static boolean isPopwindowCutAdId(){
    // The server value is in days and is turned into hours for the check, so a value of 3 becomes
    // 72 hours after install.
    int day = ServerConfig
        .getPopupWindowFbCutDay(ApplicationEx.getInstance());
    return DateUtils.isMeetTimeHourInterval(DateUtils.getInStallTime(), day * 24);  // 如果到达规定的时间，则为true, 应切换id
  }

  public static boolean getSaveResultNewAdsSwitch(){

    SettingsManager saveResultNewAdsSwitch = SettingsManager
        .getSettingInstance(ApplicationEx.getInstance());

    // 服务器开关, 1为开启, 默认为1
    if (saveResultNewAdsSwitch.getInt("server_save_result_new_ads_switch",1)==1) {
      return true;
    }else{
      return false;
    }
  }

  /**
   * Same rule as the save-result switch: only a stored value of exactly 1 turns it on, and 1 is
   * also the default when unset. Any other number, such as 0 or 2, turns it off.
   */
  public static boolean getHomePageNewAdsSwitch(){

    SettingsManager homePageNewAdsSwitch = SettingsManager
        .getSettingInstance(ApplicationEx.getInstance());

    // 服务器开关, 1为开启, 默认为1
    if (homePageNewAdsSwitch.getInt("server_home_page_new_ads_switch",1)==1) {
      return true;
    }else{
      return false;
    }
  }



}
