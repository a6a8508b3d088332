/*
 * Holds the fields of one fetched email item and assembles them through a nested Builder. Values
 * are gathered on the Builder by chained with* calls, or copied in bulk from a MessageBody by
 * withMessageBody, and build() then copies every builder field into a new item, which exposes them
 * only through getters. Every field is a boxed type or String, so any value never supplied stays
 * null. Call order on the Builder matters, since later calls overwrite earlier values for the same
 * field and build() sees only what was set before it.
 */
package com.brivirix.hd3.domain.model;

/**
 * No setters are declared, so the build() copy is the only place in this class that writes its
 * fields, and the implicit no-arg constructor yields an item with every field null.
 */
public class FetchEmailItem {

    /**
     * flagLoaded, fetchLoaded and flagsFetchError are Integer rather than int, so a null result
     * tells callers the value was never set, as distinct from zero.
     */
    private Integer flagLoaded;

    private Integer fetchLoaded;

    private Integer flagsFetchError;

    /**
     * Recipient, sender, reply-to and cc lists are each stored as a single String, and this class
     * does no parsing or splitting of them.
     */
    private String toList;

    private String conversationIndex;

    private String irmDescription;

    /**
     * Holds the raw string form of the meeting info, produced by toRaw() in withMessageBody when
     * the meeting request is valid.
     */
    private String meetingInfo;

    /**
     * Long rather than long, so a missing value stays null, and a getter result must be
     * null-checked before unboxing or it throws NullPointerException.
     */
    private Long irmExpiration;

    private String fromList;

    private String irmId;

    private String irmName;

    private Long lastReplyTime;

    /**
     * Three-state: null when neither withHasAttachment nor withMessageBody supplied it, otherwise
     * the Boolean given.
     */
    private Boolean hasAttachment;

    private String replyToList;

    private String irmOwner;

    private Long irmFlags;

    private String inReplyTo;

    private Long timestamp;

    private String threadTopic;

    private String displayName;

    /**
     * Can come either from withFlags or, in withMessageBody, from a valid meeting request's
     * meeting flags, whichever of those calls runs last.
     */
    private Integer flags;

    /**
     * Kept apart from flags, and withFlagsDMS writes here even though its parameter is named
     * flags.
     */
    private Integer flagsDMS;

    private String displayTo;

    private String messageHeader;

    private String priority;

    private String ccList;

    private String conversationId;

    private String rfcMessageId;

    private String subject;

    private Boolean hasInlineAttachment;

    /**
     * Unlike most body-derived fields, withMessageBody leaves an earlier snippet in place when the
     * body's snippet is null.
     */
    private String snippet;

    private String categoryIndex;

    private String references;

    public Integer getFlagsDMS() {
        return flagsDMS;
    }

    public Integer getFetchLoaded() {
        return fetchLoaded;
    }

    public Integer getFlagsFetchError() {
        return flagsFetchError;
    }

    public String getCategoryIndex() {
        return categoryIndex;
    }

    public String getPriority() {
        return priority;
    }

    public String getCcList() {
        return ccList;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getThreadTopic() {
        return threadTopic;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationIndex() {
        return conversationIndex;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFromList() {
        return fromList;
    }

    public Integer getFlags() {
        return flags;
    }

    public String getReplyToList() {
        return replyToList;
    }

    public String getSubject() {
        return subject;
    }

    public String getToList() {
        return toList;
    }

    public Long getLastReplyTime() {
        return lastReplyTime;
    }

    public String getDisplayTo() {
        return displayTo;
    }

    public String getIrmId() {
        return irmId;
    }

    public String getIrmName() {
        return irmName;
    }

    public String getIrmDescription() {
        return irmDescription;
    }

    public String getIrmOwner() {
        return irmOwner;
    }

    public Long getIrmExpiration() {
        return irmExpiration;
    }

    public Long getIrmFlags() {
        return irmFlags;
    }

    public String getSnippet() {
        return snippet;
    }

    public Boolean getHasAttachment() {
        return hasAttachment;
    }

    public Boolean getHasInlineAttachment() {
        return hasInlineAttachment;
    }

    public String getRfcMessageId() {
        return rfcMessageId;
    }

    public String getMessageHeader() {
        return messageHeader;
    }

    public String getMeetingInfo() {
        return meetingInfo;
    }

    public String getInReplyTo() {
        return inReplyTo;
    }

    public Integer getFlagLoaded() {
        return flagLoaded;
    }

    public String getReferences() {
        return references;
    }

    /**
     * Mutable accumulator for FetchEmailItem: each with* method stores one value and returns this
     * for chaining, except withMessageBody, which returns void and so ends a chain. One Builder
     * can call build() repeatedly, and each call returns a separate item reflecting the builder's
     * values at that moment.
     */
    public static final class Builder {
        private Integer fetchLoaded;
        private Integer flagsFetchError;
        private String categoryIndex;
        private String priority;
        private String ccList;
        private Long timestamp;
        private String threadTopic;
        private String conversationId;
        private String conversationIndex;
        private String displayName;
        private String fromList;
        private Integer flags;
        private Integer flagsDMS;
        private String replyToList;
        private String subject;
        private String toList;
        private Long lastReplyTime;
        private String displayTo;
        private String irmId;
        private String irmName;
        private String irmDescription;
        private String irmOwner;
        private Long irmExpiration;
        private Long irmFlags;
        private String snippet;
        private Boolean hasAttachment;
        private Boolean hasInlineAttachment;
        private String rfcMessageId;
        private String messageHeader;
        private String references;
        private String meetingInfo;
        private String inReplyTo;
        private Integer flagLoaded;

        /**
         * Private, so callers outside this class obtain a Builder through aFetchEmailItem().
         */
        private Builder() {
        }

        public static Builder aFetchEmailItem() {
            return new Builder();
        }

        /**
         * Passing null clears a value set earlier, because the field is simply overwritten, and
         * the same holds for every with* setter.
         */
        public Builder withFetchLoaded(Integer fetchLoaded) {
            this.fetchLoaded = fetchLoaded;
            return this;
        }

        public Builder withFlagsFetchError(Integer flagsFetchError) {
            this.flagsFetchError = flagsFetchError;
            return this;
        }

        public Builder withCategoryIndex(String categoryIndex) {
            this.categoryIndex = categoryIndex;
            return this;
        }

        public Builder withPriority(String priority) {
            this.priority = priority;
            return this;
        }

        public Builder withCcList(String ccList) {
            this.ccList = ccList;
            return this;
        }

        public Builder withTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder withThreadTopic(String threadTopic) {
            this.threadTopic = threadTopic;
            return this;
        }

        public Builder withConversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public Builder withConversationIndex(String conversationIndex) {
            this.conversationIndex = conversationIndex;
            return this;
        }

        public Builder withDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder withFromList(String fromList) {
            this.fromList = fromList;
            return this;
        }

        /**
         * If called after withMessageBody, this overwrites the flags taken from a meeting request,
         * and if called before, it is overwritten by them.
         */
        public Builder withFlags(Integer flags) {
            this.flags = flags;
            return this;
        }

        /**
         * Stores into flagsDMS, not flags, despite the parameter name.
         */
        public Builder withFlagsDMS(Integer flags) {
            this.flagsDMS = flags;
            return this;
        }

        public Builder withReplyToList(String replyToList) {
            this.replyToList = replyToList;
            return this;
        }

        public Builder withSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withToList(String toList) {
            this.toList = toList;
            return this;
        }

        public Builder withLastReplyTime(Long lastReplyTime) {
            this.lastReplyTime = lastReplyTime;
            return this;
        }

        public Builder withDisplayTo(String displayTo) {
            this.displayTo = displayTo;
            return this;
        }

        public Builder withIrmId(String irmId) {
            this.irmId = irmId;
            return this;
        }

        public Builder withIrmName(String irmName) {
            this.irmName = irmName;
            return this;
        }

        public Builder withIrmDescription(String irmDescription) {
            this.irmDescription = irmDescription;
            return this;
        }

        public Builder withIrmOwner(String irmOwner) {
            this.irmOwner = irmOwner;
            return this;
        }

        public Builder withIrmExpiration(Long irmExpiration) {
            this.irmExpiration = irmExpiration;
            return this;
        }

        public Builder withIrmFlags(Long irmFlags) {
            this.irmFlags = irmFlags;
            return this;
        }

        public Builder withSnippet(String snippet) {
            this.snippet = snippet;
            return this;
        }

        public Builder withHasAttachment(Boolean hasAttachment) {
            this.hasAttachment = hasAttachment;
            return this;
        }

        public Builder withHasInlineAttachment(Boolean hasInlineAttachment) {
            this.hasInlineAttachment = hasInlineAttachment;
            return this;
        }

        public Builder withRfcMessageId(String rfcMessageId) {
            this.rfcMessageId = rfcMessageId;
            return this;
        }

        public Builder withMessageHeader(String messageHeader) {
            this.messageHeader = messageHeader;
            return this;
        }

        public Builder withReferences(String references) {
            this.references = references;
            return this;
        }

        public Builder withMeetingInfo(String meetingInfo) {
            this.meetingInfo = meetingInfo;
            return this;
        }

        public Builder withInReplyTo(String inReplyTo) {
            this.inReplyTo = inReplyTo;
            return this;
        }

        public Builder withFlagLoaded(Integer flagLoaded) {
            this.flagLoaded = flagLoaded;
            return this;
        }

        /**
         * Copies all 33 builder fields one by one into a new item, so a field added to both
         * classes must also be copied here or it will always be null on built items.
         */
        public FetchEmailItem build() {
            // A fresh instance per call, so items built earlier keep their values when the builder
            // is changed afterwards.
            FetchEmailItem fetchEmailItem = new FetchEmailItem();
            fetchEmailItem.flagLoaded = flagLoaded;
            fetchEmailItem.fetchLoaded = fetchLoaded;
            fetchEmailItem.flagsFetchError = flagsFetchError;
            fetchEmailItem.toList = toList;
            fetchEmailItem.conversationIndex = conversationIndex;
            fetchEmailItem.irmDescription = irmDescription;
            fetchEmailItem.meetingInfo = meetingInfo;
            fetchEmailItem.irmExpiration = irmExpiration;
            fetchEmailItem.fromList = fromList;
            fetchEmailItem.irmId = irmId;
            fetchEmailItem.irmName = irmName;
            fetchEmailItem.lastReplyTime = lastReplyTime;
            fetchEmailItem.hasAttachment = hasAttachment;
            fetchEmailItem.replyToList = replyToList;
            fetchEmailItem.irmOwner = irmOwner;
            fetchEmailItem.irmFlags = irmFlags;
            fetchEmailItem.inReplyTo = inReplyTo;
            fetchEmailItem.timestamp = timestamp;
            fetchEmailItem.threadTopic = threadTopic;
            fetchEmailItem.displayName = displayName;
            fetchEmailItem.flags = flags;
            fetchEmailItem.flagsDMS = flagsDMS;
            fetchEmailItem.displayTo = displayTo;
            fetchEmailItem.messageHeader = messageHeader;
            fetchEmailItem.priority = priority;
            fetchEmailItem.ccList = ccList;
            fetchEmailItem.conversationId = conversationId;
            fetchEmailItem.rfcMessageId = rfcMessageId;
            fetchEmailItem.subject = subject;
            fetchEmailItem.hasInlineAttachment = hasInlineAttachment;
            fetchEmailItem.snippet = snippet;
            fetchEmailItem.categoryIndex = categoryIndex;
            fetchEmailItem.references = references;
            return fetchEmailItem;
        }

        /**
         * Attachment flags, RFC message id, header, references, in-reply-to and flagLoaded are
         * overwritten unconditionally, even with null, while snippet and the meeting fields change
         * only when the guards below pass. messageBody must be non-null, because its getters are
         * called directly.
         */
        public void withMessageBody(MessageBody messageBody) {
            withHasAttachment(messageBody.getHasAttachment());
            withHasInlineAttachment(messageBody.getHasInlineAttachment());
            withRfcMessageId(messageBody.getRfcMessageId());
            withMessageHeader(messageBody.getMessageHeader());
            withReferences(messageBody.getReferences());
            withInReplyTo(messageBody.getInReplyTo());
            withFlagLoaded(messageBody.getFlagLoaded());
            // A null snippet keeps whatever withSnippet set before, so a snippet supplied
            // separately survives a body without one.
            if (messageBody.getSnippet() != null) {
                withSnippet(messageBody.getSnippet());
            }

            // A null meetingRequest, or one whose isValid() returns false, leaves flags and
            // meetingInfo untouched.
            MeetingRequest meetingRequest = messageBody.getMeetingRequest();
            if (meetingRequest != null && meetingRequest.isValid()) {
                // Replaces any flags set earlier with the meeting flags, so a later withFlags call
                // is needed only if that override should be undone.
                withFlags(meetingRequest.getMeetingFlags());
                // getMeetingInfo() is dereferenced directly, so a valid request must return
                // non-null meeting info.
                withMeetingInfo(meetingRequest.getMeetingInfo().toRaw());
            }
        }
    }
}
