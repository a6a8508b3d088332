/*
 * Extends ImapList with what lies outside the element list: the tag, the continuation flag and the
 * status text, all set by ImapResponseParser. Element 0 is the status or first data word, which
 * isOk, isNo and isBad read. Element 1 holds a bracketed response code when there is one.
 */
package com.brivirix.hd3.api.imap.store.imap;

/**
 * One response line: the tag (null for an untagged "*" response), or a "+" continuation request,
 * and its elements. "a1 OK [UIDNEXT 5] done" has the elements OK, [UIDNEXT 5] as a list, and the
 * text.
 */
public class ImapResponse extends ImapList {
    private final String mTag;
    private final boolean mIsContinuationRequest;
    private String mText = "";

    ImapResponse(String tag, boolean isContinuationRequest) {
        mTag = tag;
        mIsContinuationRequest = isContinuationRequest;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isTagged() {
        return mTag != null;
    }

    public boolean isContinuationRequest() {
        return mIsContinuationRequest;
    }

    public boolean isOk() {
        return is(0, "OK");
    }

    public boolean isNo() {
        return is(0, "NO");
    }

    public boolean isBad() {
        return is(0, "BAD");
    }

    /**
     * Whether the element at the index is the given type, e.g. isDataResponse(1, "EXISTS") for
     * "* 23 EXISTS", or isDataResponse(0, "LIST") for "* LIST ...".
     */
    public boolean isDataResponse(int index, String type) {
        // A tagged line never qualifies, even when its element at the index matches.
        return !isTagged() && is(index, type);
    }

    /**
     * The response code of a status response, e.g. the list [COPYUID 1 2 3] of "OK [COPYUID 1 2 3]".
     */
    public ImapList getResponseCodeOrEmpty() {
        // When there is no code, index 1 is absent and EMPTY comes back, because the parser stores
        // the text in mText and not in the list.
        return getListOrEmpty(1);
    }

    /**
     * The human-readable text after the status and the response code.
     */
    public String getStatusResponseText() {
        return mText;
    }

    void setText(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return (mIsContinuationRequest ? "+" : (mTag == null ? "*" : mTag)) + " " + super.toString()
                + (mText.isEmpty() ? "" : " " + mText);
    }
}
