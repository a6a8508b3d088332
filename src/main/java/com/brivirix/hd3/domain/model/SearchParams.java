/*
 * Holds one search's parameters behind ISearchParams, as public mutable fields with getters for
 * the interface. The main constructor sets the mailbox, filter, dates and mode switches.
 * includeChildren, offset, limit, UUID and nextPageToken are left at false, 0 or null for the
 * caller to assign. setNextPageToken is the only setter the interface requires.
 */
package com.brivirix.hd3.domain.model;

import java.util.Date;

/**
 * A message search: in which mailbox, for what filter text and date range, and the page wanted.
 */
public class SearchParams implements ISearchParams {
    public long mMailboxId;
    public int mMailboxType;
    public String mFilter;
    public Date mStartDate;
    public Date mEndDate;
    public boolean mOnlineSearch;
    public boolean mEntireMailbox;
    public boolean mVirtualMailbox;
    public boolean mIncludeChildren;
    public int mOffset;
    public int mLimit;
    public String mUUID;
    public String mNextPageToken;
    /**
     * This is the only final field: the suggestion mode is fixed at construction, and the copy
     * constructor carries it over through this(...).
     */
    private final boolean mShowRecentSuggestMode;

    public SearchParams(long mailboxId, int mailboxType, String filter, Date startDate, Date endDate,
                        boolean onlineSearch, boolean entireMailbox, boolean virtualMailbox,
                        boolean showRecentSuggestMode) {
        mMailboxId = mailboxId;
        mMailboxType = mailboxType;
        mFilter = filter;
        mStartDate = startDate;
        mEndDate = endDate;
        mOnlineSearch = onlineSearch;
        mEntireMailbox = entireMailbox;
        mVirtualMailbox = virtualMailbox;
        mShowRecentSuggestMode = showRecentSuggestMode;
    }

    /**
     * A copy of every field.
     */
    public SearchParams(SearchParams other) {
        // Delegates to the main constructor, then copies the five fields that constructor does not
        // take. The Date objects are shared with other, not cloned, so changing one Date changes
        // it for both params.
        this(other.mMailboxId, other.mMailboxType, other.mFilter, other.mStartDate, other.mEndDate,
                other.mOnlineSearch, other.mEntireMailbox, other.mVirtualMailbox,
                other.mShowRecentSuggestMode);
        mIncludeChildren = other.mIncludeChildren;
        mOffset = other.mOffset;
        mLimit = other.mLimit;
        mUUID = other.mUUID;
        mNextPageToken = other.mNextPageToken;
    }

    @Override
    public Date getStartDate() {
        return mStartDate;
    }

    @Override
    public Date getEndDate() {
        return mEndDate;
    }

    @Override
    public int getOffset() {
        return mOffset;
    }

    @Override
    public int getLimit() {
        return mLimit;
    }

    @Override
    public long getMailboxId() {
        return mMailboxId;
    }

    @Override
    public boolean getIncludeChildren() {
        return mIncludeChildren;
    }

    @Override
    public boolean getEntireMailbox() {
        return mEntireMailbox;
    }

    @Override
    public String getFilter() {
        return mFilter;
    }

    @Override
    public String getUUID() {
        return mUUID;
    }

    @Override
    public int getMailboxType() {
        return mMailboxType;
    }

    @Override
    public boolean getShowRecentSuggestMode() {
        return mShowRecentSuggestMode;
    }

    @Override
    public String getNextPageToken() {
        return mNextPageToken;
    }

    @Override
    public void setNextPageToken(String nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    @Override
    public String toString() {
        // Leaves out the virtual, include-children, UUID, page token and suggestion mode values,
        // so two params that differ only in those print the same.
        return "SearchParams{mailboxId=" + mMailboxId + ", mailboxType=" + mMailboxType
                + ", filter=" + mFilter + ", start=" + mStartDate + ", end=" + mEndDate
                + ", online=" + mOnlineSearch + ", entireMailbox=" + mEntireMailbox
                + ", offset=" + mOffset + ", limit=" + mLimit + "}";
    }
}
