package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One card of the result pages' card list, as ResultCardProvider builds it. style picks the
 * card's layout in BoostCardAdapter (0 feature card, 1 ad card, 2 permission card) and cardId the
 * action a click on it takes.
 */
public class ResultCard {
    public int cardId;
    public int style;
    public boolean switchable;
    public String title;
    public String description;
    public String actionText;
    /**
     * Glyph of the icon font for the card's icon.
     */
    public String iconText;
    public int color;
    public Drawable background;
    public Drawable permissionBackground;
    /**
     * Icon text size in dip, or 0 to keep the layout's size.
     */
    public int textSize;
    public int topOffset;
    /**
     * The ad shown by a style 1 card.
     */
    public AdItem adConfig;
}
