/*
 * Builds the color palettes once, in the static initializer, from the maps that ColorTableMapKt
 * supplies. It then maps ids, display names and email addresses onto those palettes
 * deterministically. Lookups by id or hash all go through getColorIndex, so the same input always
 * lands on the same palette slot. It also snaps an arbitrary color to the nearest palette entry
 * and names the fixed LED colors.
 */
package com.brivirix.hd3.domain.platform;

import android.graphics.Color;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.HashMap;
import java.util.List;

import kotlin.Triple;

public class ColorTable {

    public static final int[] TENDER_COLORS;
    public static final int[] PRIMARY_COLORS;
    public static final int[] GENERIC_COLORS;

    public static final int[] PROFILE_PHOTO_BG_COLORS;

    /**
     * Equals PRIMARY_COLORS.length, not GENERIC_COLORS.length, which counts the extra black.
     */
    public static final int NUM_OF_TILE_COLORS;

    /**
     * Parallel to LED_DISPLAY_NAMES: the name at index i labels the color at index i.
     */
    public static final int[] LED_COLORS = {
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.CYAN,
            Color.MAGENTA,
            Color.BLACK,
    };

    public static final String[] LED_DISPLAY_NAMES = {
            "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta", "Black"
    };

    public static final int COLOR_TABLE_START_INDEX = 6;

    public static int getLetterColor(final long id) {
        // The index comes from PRIMARY_COLORS.length, so this relies on PROFILE_PHOTO_BG_COLORS
        // having at least that many entries.
        return PROFILE_PHOTO_BG_COLORS[getColorIndex(id)];
    }

    public static int getLetterHashCode(final String displayName) {
        return displayName.hashCode();
    }

    public static int getLetterColor(final String displayName) {
        // With 10 tile colors and a hash of 23, index is 3; getColorIndex then subtracts one,
        // giving slot 2. An index of 0 becomes abs(-1) = 1.
        int displayNameHash = Math.abs(displayName.hashCode());
        final int index = displayNameHash % NUM_OF_TILE_COLORS;
        return PROFILE_PHOTO_BG_COLORS[getColorIndex(index)];
    }

    static {
        // Each key is a color string parsed into a primary color. Color.parseColor throws on a
        // malformed string, which would make class initialization fail.
        final HashMap<String, Triple<String, String, ColorName>> colorMaps = ColorTableMapKt.getColorMaps();
        List<Integer> primaryColors = Lists.newArrayList();
        List<Integer> tenderColors = Lists.newArrayList();
        List<Integer> tileColors = Lists.newArrayList();
        List<Integer> letterColors = Lists.newArrayList();

        final HashMap<String, Triple<String, String, ColorName>> colorThemeMaps = ColorTableMapKt.getColorThemeMaps();

        for (String key : colorMaps.keySet()) {
            primaryColors.add(Color.parseColor(key));
        }

        // A HashMap iterates keySet and values in the same order, so TENDER_COLORS[i] belongs to
        // the same entry as PRIMARY_COLORS[i]. That order is not the map's insertion order.
        for (Triple<String, String, ColorName> color : colorMaps.values()) {
            String second = color.getSecond();
            tenderColors.add(Color.parseColor(second));
        }

        for (Triple<String, String, ColorName> color : colorThemeMaps.values()) {
            String first = color.getFirst();
            letterColors.add(Color.parseColor(first));
        }

        tileColors.addAll(primaryColors);
        // Black is added only to the tile list. findClosestColor can therefore snap to it, while
        // id lookups through PRIMARY_COLORS cannot return it.
        tileColors.add(Color.BLACK);

        GENERIC_COLORS = Ints.toArray(tileColors);
        PRIMARY_COLORS = Ints.toArray(primaryColors);
        PROFILE_PHOTO_BG_COLORS = Ints.toArray(letterColors);
        TENDER_COLORS = Ints.toArray(tenderColors);

        NUM_OF_TILE_COLORS = PRIMARY_COLORS.length;
    }

    /**
     * Always maps the same id to the same index.
     * @param id
     *          variable that shall remain constant over function calls with
     *          the same id.
     * @return the color index
     */

    private static int getColorIndex(final long id) {
        // The subtraction is done in long before the cast and abs. With 10 colors, id 1 maps to 0,
        // id 11 maps to 0, and id 0 maps to abs(-1) = 1.
        return Math.abs((int)((id - 1) % PRIMARY_COLORS.length));
    }

    public static int pickColor(final String emailAddress) {
        // The hash may be negative; getColorIndex's abs keeps the resulting index within the
        // array.
        int value = emailAddress.hashCode();
        return getColor(value);
    }

    public static int getColor(final long id) {
        return PRIMARY_COLORS[getColorIndex(id)];
    }

    /**
     * Checks if a color already exists in the range of colors available for profile letter tiles.
     * @return          Does the color exists?
     * @param color :   the color to match
     */
    public static boolean exists(final int color) {
        // Searches PRIMARY_COLORS only, so the black appended to GENERIC_COLORS is not counted.
        for (int item : PRIMARY_COLORS) {
            if (item == color) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the closest color available in the range of colors used for letter tiles.
     * @param color The color to find the closest match for.
     * @return The closest match.
     */
    public static int findClosestColor(final int color) {
        // Zero short-circuits to zero instead of being matched against the palette.
        if (color == 0) {
            return 0;
        }

        int closest = 0;
        double minDistanceSquared = Double.MAX_VALUE;
        final int r1 = Color.red(color);
        final int g1 = Color.green(color);
        final int b1 = Color.blue(color);

        for (int match : GENERIC_COLORS) {
            // An exact match returns at once. Otherwise the RGB Euclidean distance, which ignores
            // alpha, is compared. Only a strictly smaller distance replaces the current pick, so
            // the first of equally close entries wins. For example, 0xFF010000 is at distance 1
            // from the appended black.
            if (match == color) {
                return color;
            }

            final double distance = Math.sqrt(Math.pow(Color.red(match) - r1, 2) +
                    Math.pow(Color.green(match) - g1, 2) + Math.pow(Color.blue(match) - b1, 2));
            if (distance < minDistanceSquared) {
                minDistanceSquared = distance;
                closest = match;
            }
        }

        return closest;
    }

    public static String getLedName(final int color) {
        // If the parallel arrays ever differ in length, the name lookup is skipped and the hex
        // form is returned.
        if (LED_COLORS.length != LED_DISPLAY_NAMES.length) {
            return "0x" + toHexColor(color);
        }

        int index = 0;

        for (int item : LED_COLORS) {
            if (item == color) {
                return LED_DISPLAY_NAMES[index];
            }
            index++;
        }

        // Color.BLACK is the opaque 0xFF000000, so a zero color misses the loop and is named Black
        // here instead.
        if (color == 0) {
            return "Black";
        }

        return "0x" + toHexColor(color);
    }

    public static String toHexColor(final int color) {
        int c = color;
        // An opaque color drops its alpha byte: Color.RED, 0xFFFF0000, becomes 0x00FF0000 and
        // prints as ff0000.
        if ((c & 0xff000000) != 0) {
            c -= 0xff000000;
        }

        final StringBuffer sb = new StringBuffer();
        sb.append(Integer.toHexString(c));
        // Left-pads to six digits: Color.BLUE gives ff, which is padded to 0000ff.
        while (sb.length() < 6) {
            sb.insert(0, '0');
        }

        return sb.toString();
    }
}
