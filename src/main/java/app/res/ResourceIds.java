/*
 * Plain int constants hold fixed resource ids, grouped into nested classes for reader colours, a
 * reader background, a selection popup, popup menu entries and share view widgets.
 */
package app.res;

/**
 * These values are literals rather than references to the generated R class. If resources are
 * renumbered, they must be updated by hand.
 */
public final class ResourceIds{

    /**
     * Ten consecutive ids: five backgrounds numbered 0 to 4, followed by five texts numbered 0 to
     * 4.
     */
    public static final class ReaderColorIds{
        public static final int reader_color_bg0 = 0x7f0f0278;
        public static final int reader_color_bg1 = 0x7f0f0279;
        public static final int reader_color_bg2 = 0x7f0f027a;
        public static final int reader_color_bg3 = 0x7f0f027b;
        public static final int reader_color_bg4 = 0x7f0f027c;
        public static final int reader_color_text0 = 0x7f0f027d;
        public static final int reader_color_text1 = 0x7f0f027e;
        public static final int reader_color_text2 = 0x7f0f027f;
        public static final int reader_color_text3 = 0x7f0f0280;
        public static final int reader_color_text4 = 0x7f0f0281;
    }

    public static final class BackgroundIds{
        public static final int reader_bg_1 = 0x7f020306;
    }


    public static final class PopupSelectIds{
        public static final int pop_select = 0x7f040172;
    }


    /**
     * Five consecutive ids, ordered alphabetically by name.
     */
    public static final class PopupMenuIds{
        public static final int reader_popup_menu_clear = 0x7f0a004a;
        public static final int reader_popup_menu_copy = 0x7f0a004b;
        public static final int reader_popup_menu_line = 0x7f0a004c;
        public static final int reader_popup_menu_note = 0x7f0a004d;
        public static final int reader_popup_menu_share = 0x7f0a004e;
    }


    /**
     * These ids are not in name order, so each one must be looked up by its name and never derived
     * from another.
     */
    public static final class ShareViewIds{
        public static final int imageView_share = 0x7f100581;
        public static final int textView_copy = 0x7f100583;
        public static final int textView_line = 0x7f100580;
        public static final int textView_note = 0x7f100584;
        public static final int textView_share = 0x7f100582;
    }

}
