/*
 * Models a message classification label with an abbreviation and its lowercase copy, a display
 * name, a short name, a display color and a header name and value pair. Instances come from the
 * field constructor or from a JSONObject. toJSON writes them back under the same keys in
 * ClassificationColumn, so a list can round-trip through toJSONArray and fromJSONArray as one JSON
 * array string.
 */
package com.brivirix.hd3.domain.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.rework.foundation.platform.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Classification} wrapper class.
 */

public class Classification implements Parcelable {
    /**
     * Fallback color used when the JSON has no color or Color.parseColor rejects it.
     */
    private static final int DEFAULT_CLASSIFICATION_COLOR = 0xff546e7a;

    public String shortName;
    public String abbrName;
    public String lowerAbbName;
    public String displayName;
    public int color;
    public String headerName;
    public String headerValue;

    /**
     * Upper-cases initialName and lower-cases abbrName into lowerAbbName without cutting either to
     * a length, unlike the JSON constructor. Null inputs stay null.
     */
    public Classification(String initialName, String abbrName, String displayName, int color, String headerName, String headerValue) {
        this.shortName = (initialName != null) ? initialName.toUpperCase() : null;
        this.abbrName = abbrName;
        this.lowerAbbName = (abbrName != null) ? abbrName.toLowerCase() : null;
        this.displayName = displayName;
        this.color = color;
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    public Classification(JSONObject srcJson) {
        this.abbrName = srcJson.optString(ClassificationColumn.NAME, null);
        this.displayName = srcJson.optString(ClassificationColumn.DISPLAY_NAME, null);
        this.lowerAbbName = (abbrName != null) ? abbrName.toLowerCase() : null;

        // Defaults to an empty string, so shortName is never null on this path. Longer values are
        // cut to their first two characters; for example, "conf" becomes "CO".
        this.shortName = srcJson.optString(ClassificationColumn.SHORT_NAME, "");
        if (shortName.length() > 2) {
            shortName = shortName.substring(0, 2);
        }
        this.shortName = shortName.toUpperCase();

        String colorString = srcJson.optString(ClassificationColumn.COLOR);
        if (TextUtils.isEmpty(colorString)) {
            this.color = DEFAULT_CLASSIFICATION_COLOR;
        } else {
            try {
                // On a parse failure the stack trace is printed and the default color is used, so
                // one bad value does not stop the object from being built.
                this.color = Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
                this.color = DEFAULT_CLASSIFICATION_COLOR;
            }
        }

        // optString without a fallback gives an empty string, not null, when a header key is
        // absent.
        this.headerName = srcJson.optString(ClassificationColumn.XHEADER_NAME);
        this.headerValue = srcJson.optString(ClassificationColumn.XHEADER_VALUE);

    }

    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(ClassificationColumn.NAME, abbrName);
        result.put(ClassificationColumn.DISPLAY_NAME, displayName);
        result.put(ClassificationColumn.SHORT_NAME, shortName);
        result.put(ClassificationColumn.XHEADER_NAME, headerName);
        result.put(ClassificationColumn.XHEADER_VALUE, headerValue);

        // Masks off the alpha byte and always writes FF in its place; for example, 0x80123456 is
        // saved as #FF123456, so it reloads as fully opaque.
        String colorString = String.format(Locale.US, "#FF%06X", (0x00FFFFFF & color));
        result.put(ClassificationColumn.COLOR, colorString);
        return result;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Returns null for a null collection. A JSONException from any item is rethrown unchecked as
     * IllegalArgumentException.
     */
    public static String toJSONArray(Collection<? extends Classification> classifications) {
        if (classifications == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        try {
            for (Classification item : classifications) {
                result.put(item.toJSON());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }

    /**
     * A null string gives an empty list, but malformed JSON gives null, so callers see two
     * different results for no data and bad data.
     */
    public static List<Classification> fromJSONArray(String jsonArrayStr) {
        ArrayList<Classification> results = Lists.newArrayList();
        if (jsonArrayStr != null) {
            try {
                JSONArray arr = new JSONArray(jsonArrayStr);
                for (int i = 0; i < arr.length(); i++) {
                    results.add(new Classification(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return results;
    }

    /**
     * JSON keys shared by the parser and toJSON. Renaming one changes the stored format and stops
     * older strings from loading that field.
     */
    private static final class ClassificationColumn {
        public static final String NAME = "abbr";
        public static final String DISPLAY_NAME = "fullName";
        public static final String EMAIL_ADDRESS = "email";
        public static final String SHORT_NAME = "shortName";
        public static final String COLOR = "color";
        public static final String XHEADER_NAME = "XHeaderName";
        public static final String XHEADER_VALUE = "XHeaderValue";
    }

}
