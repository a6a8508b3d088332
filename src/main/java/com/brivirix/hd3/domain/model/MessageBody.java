/*
 * Immutable carrier for a loaded message body: its text and HTML forms, an optional meeting
 * request, attachment flags, threading headers, and a snippet. Values arrive only through the
 * positional constructor and are read back through getters.
 */
package com.brivirix.hd3.domain.model;

public class MessageBody {

    /**
     * Shared empty instance with empty text and HTML, sensitivity 0, and every other field null.
     */
    public static final MessageBody EMPTY = new MessageBody("", "", null,  null, null, 0, null, null, null, null, null, null);

    private final String html;
    private final String text;
    private final MeetingRequest meetingRequest;
    /**
     * Boxed Boolean and Integer fields can be null, as in EMPTY, so unboxing them directly throws
     * NullPointerException.
     */
    private final Boolean hasAttachment;
    private final int sensitivity;
    private final Boolean hasInlineAttachment;
    private final String rfcMessageId;
    private final String inReplyTo;
    private final String references;
    private final String messageHeader;
    private final Integer flagLoaded;
    private final String snippet;

    /**
     * Argument order differs from the field order: text comes before html, hasInlineAttachment
     * before sensitivity, and messageHeader before inReplyTo and references. Most arguments share
     * a type, so a swap still compiles and silently misassigns values.
     */
    public MessageBody(String text,
                       String html,
                       MeetingRequest meetingRequest,
                       Boolean hasAttachment,
                       Boolean hasInlineAttachment,
                       int sensitivity, String rfcMessageId,
                       String messageHeader,
                       String inReplyTo,
                       String references,
                       Integer flagLoaded,
                       String snippet) {
        // Each parameter is copied to its field as given, with no null checks or defaults.
        this.html = html;
        this.text = text;
        this.meetingRequest = meetingRequest;
        this.hasAttachment = hasAttachment;
        this.hasInlineAttachment = hasInlineAttachment;
        this.sensitivity = sensitivity;
        this.rfcMessageId = rfcMessageId;
        this.inReplyTo = inReplyTo;
        this.messageHeader = messageHeader;
        this.flagLoaded = flagLoaded;
        this.snippet = snippet;
        this.references = references;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getInReplyTo() {
        return inReplyTo;
    }

    public Integer getFlagLoaded() {
        return flagLoaded;
    }

    public String getText() {
        return text;
    }

    public String getHtml() {
        return html;
    }

    public MeetingRequest getMeetingRequest() {
        return meetingRequest;
    }

    public Boolean getHasAttachment() {
        return hasAttachment;
    }

    public int getSensitivity() {
        return sensitivity;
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

    public String getReferences() {
        return references;
    }
}
