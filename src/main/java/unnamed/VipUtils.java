package unnamed;

import android.content.Context;

public class VipUtils {
    public static boolean getIsVip(Context context) {
        return AdSettings.getIsVpnVip(context);
    }
}
