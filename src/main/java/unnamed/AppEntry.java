/*
 * Adds an app name, size and icon to the base entry's two texts.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppEntry extends BaseAppEntry {
    public String name = "";
    public long size = 0;
    public Drawable icon = null;
}
