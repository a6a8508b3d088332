/*
 * Typed key-value parameter bag backed by an Android ContentValues; each setter stores a value
 * under a key, and each getter converts it back.
 */
package com.brivirix.hd3.domain.http;

import android.content.ContentValues;

public class NxHttpParams {
    /**
     * All types share one key namespace, so setting a key with another type replaces the earlier
     * value; the getters return null when a key is absent or the stored value cannot be converted.
     */
    private ContentValues cv = new ContentValues();

    public void setBoolean(final String key, final Boolean value) {
        cv.put(key, value);
    }

    public Boolean getBoolean(final String key) {
        return cv.getAsBoolean(key);
    }

    public void setInteger(final String key, final Integer value) {
        cv.put(key, value);
    }

    public Integer getInteger(final String key) {
        return cv.getAsInteger(key);
    }

    public void setLong(final String key, final Long value) {
        cv.put(key, value);
    }

    public Long getLong(final String key) {
        return cv.getAsLong(key);
    }

    public void setString(final String key, final String value) {
        cv.put(key, value);
    }

    public String getString(final String key) {
        return cv.getAsString(key);
    }
}
