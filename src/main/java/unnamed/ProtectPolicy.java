package unnamed;

/**
 * How a screen-on Wi-Fi page treats the back and home keys: the percent chances (Pa) that a key
 * is let through or leads into the app, and which of those moves are enabled.
 */
public class ProtectPolicy {
    private int backPressEnablePa;
    private int homePressEnablePa;
    private int homePressEnableLimit;
    private int backPress2AppPa;
    private int backIconPress2AppPa;
    private boolean tiggerBackPress2AppEnable;
    private boolean tiggerBackIconPress2AppEnable;
    private boolean tiggerBackPress2HomeEnable;
    private boolean tiggerBackIconPress2HomeEnable;

    public int getBackPressEnablePa() {
        return backPressEnablePa;
    }

    public int getHomePressEnablePa() {
        return homePressEnablePa;
    }

    public int getHomePressEnableLimit() {
        return homePressEnableLimit;
    }

    public int getBackPress2AppPa() {
        return backPress2AppPa;
    }

    public int getBackIconPress2AppPa() {
        return backIconPress2AppPa;
    }

    public boolean isTiggerBackPress2AppEnable() {
        return tiggerBackPress2AppEnable;
    }

    public boolean isTiggerBackIconPress2AppEnable() {
        return tiggerBackIconPress2AppEnable;
    }

    public boolean isTiggerBackPress2HomeEnable() {
        return tiggerBackPress2HomeEnable;
    }

    public boolean isTiggerBackIconPress2HomeEnable() {
        return tiggerBackIconPress2HomeEnable;
    }
}
