/*
 * Turns a stored integer theme setting into one of five theme choices, and bundles the colors and
 * CSS override strings used to draw content dark. Callers get a Theme from `of`, read `getMapId`
 * for an index that Light and CustomSchedule share, and read `getDarkMode`, which is non-null only
 * for Dark.
 */
package com.brivirix.hd3.domain.model;

import android.graphics.Color;

import com.brivirix.hd3.domain.debug.NPDebug;

public enum Theme {
    /**
     * Each constant carries its stored value, a map index where -99 means none, and a DarkMode set
     * only for Dark. Values must stay distinct so that `of` resolves each one to a single
     * constant.
     */
    SystemDefault(-99, -99, null),
    AppDefault(-1, -99, null),
    Light(0, 0, null),
    Dark(1, 1, Theme.DarkMode.DARK_MODE),
    CustomSchedule(-2, 0, null);

    private final int value;
    private final int mapIdx;
    private final DarkMode darkMode;

    public static final String SYSTEM_DARK_THEME = "a:link{color:#4285f4}";

    static final String LINK_COLOR = ":link, :link * {\n" +
            "\tcolor: #289edb !important \n" +
            "}\n" +
            "\n" +
            ":visited, :visited * {\n" +
            "\tcolor: #265e7d !important \n" +
            "}\n";

    /**
     * Uses the same link rules as LINK_COLOR, plus a rule that gives every element a black
     * background with light gray text. The popup variant below differs only in its #343434
     * background.
     */
    static final String DARK_THEME_STYLE = ":link, :link * {\n" +
            "\tcolor: #289edb !important \n" +
            "}\n" +
            "\n" +
            ":visited, :visited * {\n" +
            "\tcolor: #265e7d !important \n" +
            "}\n" +
            "\n" +
            "* {\n" +
            "\tbackground: #000000 ! important; color: #cecece !important \n" +
            "}\n";

    static final String DARK_POPUP_THEME_STYLE = ":link, :link * {\n" +
            "\tcolor: #289edb !important \n" +
            "}\n" +
            "\n" +
            ":visited, :visited * {\n" +
            "\tcolor: #265e7d !important \n" +
            "}\n" +
            "\n" +
            "* {\n" +
            "\tbackground: #343434 ! important; color: #cecece !important \n" +
            "}\n";

    /**
     * Scans `values()` in order and returns the constant whose value matches, so `of(1)` gives
     * Dark and `of(-2)` gives CustomSchedule. Any unmatched number, such as 5, throws the error
     * built by `NPDebug.shouldNotBeHere`.
     */
    public static Theme of(int themeValue) {
        for (Theme theme : Theme.values()) {
            if (theme.value == themeValue) {
                return theme;
            }
        }

        throw NPDebug.shouldNotBeHere("themeValue = " + themeValue);
    }

    Theme(int value, int mapIdx, DarkMode darkMode) {
        this.value = value;
        this.mapIdx = mapIdx;
        this.darkMode = darkMode;
    }

    public int getValue() {
        return value;
    }

    public int getMapId() {
        // SystemDefault and AppDefault hold the -99 sentinel, so asking either of them for a map
        // index throws instead of returning -99.
        if (mapIdx == -99) {
            throw NPDebug.shouldNotBeHere();
        }

        return mapIdx;
    }

    public DarkMode getDarkMode() {
        return darkMode;
    }

    public enum DarkMode {
        DARK_MODE("#FF000000", "#ff343434", 0xff141414, 0xff414141, DARK_THEME_STYLE, DARK_POPUP_THEME_STYLE);

        private final int mColor;
        private final String mColorStr;
        private final String mThemeStyle;
        private final int mPopupColor;
        private final String mPopupThemeStyle;
        private final int mBarColor;
        private final int mDivideColor;

        /**
         * Background and popup colors arrive as hex strings and are parsed once here, so a
         * malformed string makes `Color.parseColor` throw when the enum initializes. Bar and
         * divider colors are passed already packed as ARGB ints.
         */
        DarkMode(String color, String popColor, int barColor, int dividerColor, String themeStyle, String popThemeStyle) {
            mColor = Color.parseColor(color);
            mPopupColor = Color.parseColor(popColor);
            mBarColor = barColor;
            mColorStr = color;
            mDivideColor = dividerColor;
            mThemeStyle = themeStyle;
            mPopupThemeStyle = popThemeStyle;
        }

        public int getColor() {
            return 0;
        }

        public int getBarColor() {
            return mBarColor;
        }

        public int getDivideColor() {
            return mDivideColor;
        }

        public String getColorStr() {
            return mColorStr;
        }

        public String getThemeStyle() {
            return mThemeStyle;
        }

        public int getPopupColor() {
            return mPopupColor;
        }

        public String getPopupThemeStyle() {
            return mPopupThemeStyle;
        }
    }
}
