/*
 * Base of the parsed response tree, with ImapList and ImapString below it. The NONE sentinel
 * answers false to both type checks, so ImapList's typed getters fall back to their empty values
 * instead of casting it.
 */
package com.brivirix.hd3.api.imap.store.imap;

/**
 * One element of an IMAP response: a list or a string (atom, quoted string or literal).
 */
public abstract class ImapElement {
    /**
     * Stands for "no element" where an index is out of range, so callers need no null checks.
     */
    public static final ImapElement NONE = new ImapElement() {
        @Override
        public boolean isList() {
            return false;
        }

        @Override
        public boolean isString() {
            return false;
        }

        @Override
        public String toString() {
            return "[NONE]";
        }
    };

    public abstract boolean isList();

    public abstract boolean isString();

    /**
     * Frees what the element holds (literal data); it is not used after this.
     */
    public void destroy() {
    }
}
