/*
 * Nested final classes of public static final int constants, one class per kind of resource, plus
 * one class of int arrays and indexes into them. Each int constant is a compile-time constant, so
 * Java copies its value into any code that reads it. A changed value therefore only reaches
 * callers once they are recompiled. Lookups go by field name, so the order of declarations has no
 * effect even where values are not in numeric order.
 */
package unnamed;

/**
 * Resource identifiers grouped by resource type.
 */
public final class ResourceIds {

    /**
     * Twenty dimension ids. Their declaration order does not follow their numeric order:
     * notification_content_margin_start is smaller than the compat_ entries declared above it.
     */
    public static final class DimenIds {
        public static final int compat_button_inset_horizontal_material = 2131230898;
        public static final int compat_button_inset_vertical_material = 2131230899;
        public static final int compat_button_padding_horizontal_material = 2131230900;
        public static final int compat_button_padding_vertical_material = 2131230901;
        public static final int compat_control_corner_material = 2131230902;
        public static final int notification_action_icon_size = 2131230924;
        public static final int notification_action_text_size = 2131230925;
        public static final int notification_big_circle_margin = 2131230926;
        public static final int notification_content_margin_start = 2131230838;
        public static final int notification_large_icon_height = 2131230927;
        public static final int notification_large_icon_width = 2131230928;
        public static final int notification_right_icon_size = 2131230929;
        public static final int notification_main_column_padding_top = 2131230839;
        public static final int notification_media_narrow_margin = 2131230840;
        public static final int notification_right_side_padding_top = 2131230836;
        public static final int notification_small_icon_background_padding = 2131230930;
        public static final int notification_small_icon_size_as_large = 2131230931;
        public static final int notification_subtext_size = 2131230932;
        public static final int notification_top_pad = 2131230933;
        public static final int notification_top_pad_large_text = 2131230934;
    }

    /**
     * Twelve drawable ids; two of them, notification_template_icon_bg and
     * notification_template_icon_low_bg, fall outside the run of values shared by the rest.
     */
    public static final class DrawableIds {
        public static final int notification_action_background = 2130837721;
        public static final int notification_bg = 2130837722;
        public static final int notification_bg_low = 2130837723;
        public static final int notification_bg_low_normal = 2130837724;
        public static final int notification_bg_low_pressed = 2130837725;
        public static final int notification_bg_normal = 2130837726;
        public static final int notification_bg_normal_pressed = 2130837727;
        public static final int notification_icon_background = 2130837729;
        public static final int notification_template_icon_bg = 2130839273;
        public static final int notification_template_icon_low_bg = 2130839274;
        public static final int notification_tile_bg = 2130837731;
        public static final int notify_panel_notification_icon_bg = 2130837732;
    }

    /**
     * Four color ids, read only by name like the other groups.
     */
    public static final class ColorIds {
        public static final int notification_action_color_filter = 2131427328;
        public static final int notification_icon_bg_color = 2131427511;
        public static final int ripple_material_light = 2131427543;
        public static final int secondary_text_default_material_light = 2131427555;
    }

    /**
     * Six layout ids. The layout names include the action, tombstone, custom big, icon group,
     * chronometer and time templates.
     */
    public static final class LayoutIds {
        public static final int notification_action = 2130903366;
        public static final int notification_action_tombstone = 2130903367;
        public static final int notification_template_custom_big = 2130903375;
        public static final int notification_template_icon_group = 2130903376;
        public static final int notification_template_part_chronometer = 2130903380;
        public static final int notification_template_part_time = 2130903381;
    }

    /**
     * Holds a single constant of its own; it is kept apart from OverflowString even though both
     * share the status_bar_notification_info prefix.
     */
    public static final class MaxnumString {
        public static final int status_bar_notification_info_maxnum = 2131558405;
    }

    /**
     * Holds a single constant, declared separately from MaxnumString and with a value in a
     * different numeric range.
     */
    public static final class OverflowString {
        public static final int status_bar_notification_info_overflow = 2131099693;
    }
    /**
     * Twenty-five view ids, sorted alphabetically by name; each value is distinct, so no two names
     * refer to the same id.
     */
    public static final class ViewIds {
        public static final int action_container = 2131493982;
        public static final int action_divider = 2131493991;
        public static final int action_image = 2131493983;
        public static final int action_text = 2131493984;
        public static final int actions = 2131494000;
        public static final int async = 2131492897;
        public static final int blocking = 2131492898;
        public static final int chronometer = 2131493996;
        public static final int forever = 2131492899;
        public static final int icon = 2131492960;
        public static final int icon_group = 2131494001;
        public static final int info = 2131493997;
        public static final int italic = 2131492900;
        public static final int line1 = 2131492870;
        public static final int line3 = 2131492871;
        public static final int normal = 2131492880;
        public static final int notification_background = 2131493998;
        public static final int notification_main_column = 2131493993;
        public static final int notification_main_column_container = 2131493992;
        public static final int right_icon = 2131493999;
        public static final int right_side = 2131493994;
        public static final int text = 2131492875;
        public static final int text2 = 2131492876;
        public static final int time = 2131493995;
        public static final int title = 2131492877;
    }

    /**
     * Two int arrays plus index constants naming slots in them. Every FontFamily_ index from 0 to
     * 5 appears exactly once for the six-entry FontFamily array. Every FontFamilyFont_ index from
     * 0 to 2 appears once for the three-entry FontFamilyFont array. For example,
     * FontFamily[FontFamily_fontProviderCerts] reads FontFamily[3], which is 2130772182.
     * FontFamilyFont[FontFamilyFont_fontWeight] reads FontFamilyFont[2], which is 2130772187.
     * Adding or reordering array entries means updating the matching index constants.
     */
    public static final class StyleableIds {
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamily = new int[]{2130772179, 2130772180, 2130772181, 2130772182, 2130772183, 2130772184};
        public static final int[] FontFamilyFont = new int[]{2130772185, 2130772186, 2130772187};
    }

}
