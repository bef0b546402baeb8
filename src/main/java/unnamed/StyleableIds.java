package unnamed;

import com.fentedex.netmaster.R;

/**
 * The attribute arrays of the app's custom views, as aapt builds them from their
 * declare-styleable resources. The views read the attributes by index, in declaration order.
 */
public final class StyleableIds {

    public static class Styleable {
        public static final int[] HookView = R.styleable.HookView;
        public static final int[] SmartProgressBar = R.styleable.SmartProgressBar;
        public static final int[] SignalVerticalStickView = R.styleable.SignalVerticalStickView;
    }

    /**
     * The same arrays under the name some views use.
     */
    public static final class Styleables extends Styleable {
    }
}
