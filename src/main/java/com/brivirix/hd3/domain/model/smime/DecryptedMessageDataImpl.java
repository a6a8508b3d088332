/*
 * Plain-text implementation of DecryptedMessageData created by Builder.build(). The constructor
 * copies each builder field once and the getters return those copies, so later builder changes do
 * not reach an existing instance; the HTML body is the String given to setHtmlBody, or null if
 * never set.
 */
package com.brivirix.hd3.domain.model.smime;

public class DecryptedMessageDataImpl implements DecryptedMessageData {

    private int sensitivity;
    private String messageId;
    private String inReplyTo;
    private String htmlBody;
    private boolean hasAttachment;
    private boolean hasInlineAttachment;
    private final String classification;

    /**
     * Package-private, so outside this package instances come only through Builder.build().
     */
    DecryptedMessageDataImpl(Builder builder) {
        this.sensitivity = builder.sensitivity;
        this.messageId = builder.messageId;
        this.inReplyTo = builder.inReplyTo;
        this.htmlBody = builder.htmlBody;
        this.hasAttachment = builder.hasAttachment;
        this.hasInlineAttachment = builder.hasInlineAttachment;
        this.classification = builder.classification;
    }

    @Override
    public int getSensitivity() {
        return sensitivity;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getInReplyTo() {
        return inReplyTo;
    }

    @Override
    public String getClassification() {
        return classification;
    }

    @Override
    public String getHtmlBody() {
        return htmlBody;
    }

    @Override
    public boolean isHasAttachment() {
        return hasAttachment;
    }

    @Override
    public boolean isHasInlineAttachment() {
        return hasInlineAttachment;
    }
}
