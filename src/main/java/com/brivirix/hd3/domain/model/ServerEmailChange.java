/*
 * Holds one message's state as reported by a server, set once in the constructor and read back
 * through getters with no logic of its own. Boxed fields can hold null, while id, oldReminderTime
 * and historyId are primitives and always carry a value.
 */
package com.brivirix.hd3.domain.model;

import java.util.List;

public class ServerEmailChange {
    private final long id;
    private final Boolean read;
    private final MessageFlags flag;
    private final Integer flags;
    private final Integer flags2;
    private final String categories;
    private final Long lastReplyTime;
    private final long oldReminderTime;
    private final String subject;
    private final long historyId;
    private final List<GmailLabel> gmailLabels;
    private final Integer gmailLabelOption;
    private final PriorityFocusInbox focusInbox;

    /**
     * Argument order differs from field order: subject comes fourth, before the flags, and
     * categories comes before flags2, so positional calls must follow this signature.
     * _oldReminderTime is a Long but is unboxed into a long field, so passing null throws
     * NullPointerException.
     */
    public ServerEmailChange(long _id, Boolean _read, MessageFlags _flag, String _subject, Integer _flags,
                             Long _lastReplyTime, Long _oldReminderTime, String _categories, Integer _flags2,
                             long _historyId, List<GmailLabel> _gmailLabels, Integer _gmailLabelOption,
                             PriorityFocusInbox _focusInbox) {
        id = _id;
        read = _read;
        flag = _flag;
        flags = _flags;
        categories = _categories;
        lastReplyTime = _lastReplyTime;
        oldReminderTime = _oldReminderTime;
        flags2 = _flags2;
        subject = _subject;
        historyId = _historyId;
        // The list reference is stored as given, so any later changes the caller makes to it show
        // through getGmailLabels.
        gmailLabels = _gmailLabels;
        gmailLabelOption = _gmailLabelOption;
        focusInbox = _focusInbox;
    }

    public long getId() {
        return id;
    }

    public Boolean getRead() {
        return read;
    }

    public MessageFlags getFlag() {
        return flag;
    }

    public Integer getFlags() {
        return flags;
    }

    public Integer getFlags2() {
        return flags2;
    }

    public String getCategories() {
        return categories;
    }

    public Long getLastReplyTime() {
        return lastReplyTime;
    }

    public long getOldReminderTime() {
        return oldReminderTime;
    }

    public String getSubject() {
        return subject;
    }

    public long getHistoryId() {
        return historyId;
    }

    public List<GmailLabel> getGmailLabels() {
        return gmailLabels;
    }

    public Integer getGmailLabelOption() {
        return gmailLabelOption;
    }

    public PriorityFocusInbox getFocusInbox() {
        return focusInbox;
    }
}
