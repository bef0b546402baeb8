/*
 * Builds a launcher shortcut intent aimed at BoostShortcutsActivity through ShortcutHelper, then
 * uses that intent either to install a shortcut labelled with the boost string or to check whether
 * such a shortcut already exists.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.BoostShortcutsActivity;

/**
 * 加速快捷方式
 */
public class WifiBoostShortcut {

    private static Intent getWifiBoostShortcutIntent(Context context) {
        return ShortcutHelper.getShortCutIntent(context, BoostShortcutsActivity.class.getName());
    }

    public static void createWifiBoostShortcut(Context context){
        if(null != context){
            ShortcutHelper.installShortcut(context, getWifiBoostShortcutIntent(context), R.drawable.icon_shortcut_boost, context.getString(R.string.boost));
        }
    }

    public static boolean isExitWifiBoostShortcut(Context context){
        // Starts as true, so a null context or a ShortcutException reports the shortcut as already
        // present.
        boolean isExit = true;
        if(null != context){
            try {
                isExit = ShortcutHelper.isShortCutExist(context, context.getString(R.string.boost), getWifiBoostShortcutIntent(context));
            } catch (ShortcutHelper.ShortcutException e) {
                e.printStackTrace();
            }
        }
        return isExit;
    }
}
