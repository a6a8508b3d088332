/*
 * Keeps the server-side state of a message that parsing the MIME content does not give: the uid, a
 * flag set and the internal date. Subclasses supply the subject, the sent date and the header and
 * body methods of Part. The flag set starts empty, so a new message has no flag until setFlag adds
 * one.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import com.brivirix.hd3.domain.exception.MessagingException;

import java.util.Date;
import java.util.EnumSet;

/**
 * A message of a folder: its server uid, flags and internal date beside its MIME content.
 */
public abstract class Message implements Part {
    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;

    private final EnumSet<Flag> mFlags = EnumSet.noneOf(Flag.class);

    private Date mInternalDate;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * The date the server received the message, or null when the store did not set it.
     */
    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        mInternalDate = internalDate;
    }

    public abstract String getSubject() throws MessagingException;

    public abstract Date getSentDate() throws MessagingException;

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    /**
     * Adding a flag that is already set, or removing one that is not set, leaves the set
     * unchanged.
     */
    public void setFlag(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    @Override
    public String toString() {
        // Prints the subclass's simple name and the uid; for example, uid "42" on a class named
        // Local gives "Local:42", and a null uid prints as "null".
        return getClass().getSimpleName() + ':' + mUid;
    }
}
