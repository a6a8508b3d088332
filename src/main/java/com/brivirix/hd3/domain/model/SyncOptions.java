/*
 * Bundles sync and display settings into one value: interval, lookback, favorite flags and order,
 * an expanded flag, two display names, a view option and a type. Every field is final and set once
 * by the constructor; the getters return them unchanged.
 */
package com.brivirix.hd3.domain.model;

/**
 * This class is used for sync related options.
 */
public class SyncOptions {
    private final int mInterval;
    private final int mLookback;
    private final int mFavoriteFlags;
    private final int mIsExpended;
    private final int mFavoriteOrder;
    private final String mParentDisplayName;
    private final String mDisplayName;
    private final int mViewOption;
    private final int mType;

    /**
     * displayName comes before parentDisplayName, the reverse of the field order, and swapping
     * them still compiles since both are Strings. The int values are stored without any range
     * check.
     */
    public SyncOptions(
            int interval,
            int lookback,
            int favoriteFlags,
            int isExpended,
            int favoriteOrder,
            String displayName,
            String parentDisplayName,
            int viewOption,
            int type) {
        mInterval = interval;
        mLookback = lookback;
        mFavoriteFlags = favoriteFlags;
        mIsExpended = isExpended;
        mFavoriteOrder = favoriteOrder;
        mDisplayName = displayName;
        mParentDisplayName = parentDisplayName;
        mViewOption = viewOption;
        mType = type;
    }

    public int getInterval() {
        return mInterval;
    }

    public int getLookback() {
        return mLookback;
    }

    public int getFavoriteFlags() {
        return mFavoriteFlags;
    }

    public int getIsExpended() {
        return mIsExpended;
    }

    public int getFavoriteOrder() {
        return mFavoriteOrder;
    }

    public String getParentDisplayName() {
        return mParentDisplayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getViewOption() {
        return mViewOption;
    }

    public int getType() {
        return mType;
    }
}
