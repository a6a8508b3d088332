/*
 * Holds the elements of a parenthesized or bracketed list as the parser fills it through add, and
 * answers every read by index or by key without throwing. An out-of-range index gives NONE, and an
 * element of the wrong type gives the shared EMPTY list or ImapString.EMPTY. Keyed lookups treat
 * the list as alternating key and value pairs, as in FETCH data.
 */
package com.brivirix.hd3.api.imap.store.imap;

import java.util.ArrayList;

/**
 * A parenthesized list of elements. Reads by index never fail: a missing or mistyped element
 * comes back as NONE, an empty list or an empty string.
 */
public class ImapList extends ImapElement {
    /**
     * Every miss returns this one shared instance, so it must never be added to or destroyed;
     * destroying it would null its list for all callers.
     */
    public static final ImapList EMPTY = new ImapList();

    private ArrayList<ImapElement> mList = new ArrayList<>();

    void add(ImapElement e) {
        mList.add(e);
    }

    @Override
    public final boolean isList() {
        return true;
    }

    @Override
    public final boolean isString() {
        return false;
    }

    public final int size() {
        return mList.size();
    }

    public final boolean isEmpty() {
        return size() == 0;
    }

    public final ImapElement getElementOrNone(int index) {
        return index >= 0 && index < mList.size() ? mList.get(index) : ImapElement.NONE;
    }

    public final ImapList getListOrEmpty(int index) {
        ImapElement el = getElementOrNone(index);
        return el.isList() ? (ImapList) el : EMPTY;
    }

    public final ImapString getStringOrEmpty(int index) {
        ImapElement el = getElementOrNone(index);
        return el.isString() ? (ImapString) el : ImapString.EMPTY;
    }

    /**
     * Whether the element at the index is a string equal to the value, ignoring case.
     */
    public final boolean is(int index, String value) {
        return getStringOrEmpty(index).is(value);
    }

    /**
     * The element after the first string equal to the key, e.g. "UID" in (UID 12 FLAGS (\Seen));
     * a key given with a section such as "BODY[" matches any string that starts with it.
     */
    public final ImapElement getKeyedElementOrNone(String key) {
        // Only key positions (0, 2, 4...) are tested, so a value never matches as a key. For (UID
        // 12 FLAGS (\Seen)) the loop checks UID at 0 and FLAGS at 2, and the key "FLAGS" returns
        // the list at 3. A last element with no partner is never read.
        for (int i = 1; i < mList.size(); i += 2) {
            ImapString k = getStringOrEmpty(i - 1);
            if (key.endsWith("[") ? k.startsWith(key) : k.is(key)) {
                return mList.get(i);
            }
        }
        return ImapElement.NONE;
    }

    public final ImapList getKeyedListOrEmpty(String key) {
        ImapElement el = getKeyedElementOrNone(key);
        return el.isList() ? (ImapList) el : EMPTY;
    }

    public final ImapString getKeyedStringOrEmpty(String key) {
        ImapElement el = getKeyedElementOrNone(key);
        return el.isString() ? (ImapString) el : ImapString.EMPTY;
    }

    public final boolean contains(String value) {
        for (int i = 0; i < size(); i++) {
            if (is(i, value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        if (mList != null) {
            for (ImapElement e : mList) {
                e.destroy();
            }
            // With the list nulled, a second destroy does nothing, and any other call such as size
            // or toString throws NullPointerException.
            mList = null;
        }
        super.destroy();
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
