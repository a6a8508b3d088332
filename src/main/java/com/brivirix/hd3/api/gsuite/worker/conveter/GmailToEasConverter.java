/*
 * Converts Gmail API messages into the AirSync add, change and delete elements that the base
 * converter assembles into one Sync collection. Adds take full-format messages: headers are copied
 * by name and labels set read, flag, draft and inbox category. The payload tree is then walked
 * depth-first to build one body and the attachment list, fetching large body parts on the way.
 * Changes take minimal messages and carry only label-derived state, history id and snippet.
 * Deletes carry bare ids, and each command list is null when its input is null or empty.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import android.text.TextUtils;

import com.google.api.client.util.Lists;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartBody;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement.EmailProperties;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.TypeElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.CcElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.DateReceivedElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.FlagElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.FromElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ImportanceElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.MessageClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReadElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReplyToElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.SubjectElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ToElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.BccElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.ConversationIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.Email2.IsDraftElement;
import com.brivirix.hd3.api.gsuite.helper.GmailLabelHelper;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.model.SystemLabel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Turns Gmail messages into EAS Email sync commands: full messages become adds (headers, body and
 * attachments), minimal ones changes (read, star, inbox category and history id), ids deletes.
 */
public class GmailToEasConverter extends AbstractEasConverter<Message> {

    /**
     * Used only to fetch body data that Gmail left out of the payload.
     */
    private final Gmail gmail;
    /**
     * May be null, as in the full down sync, which turns the interrupt check off.
     */
    private final CommandInterruptStatus interruptStatus;

    public GmailToEasConverter(Gmail gmail, DomainFactory factory, FocusedInboxSyncManager focusedInboxSyncManager,
            long accountId, String collectionId, GmailLabelHelper labelHelper,
            CommandInterruptStatus interruptStatus) {
        super(collectionId, ClassElement.EMAIL);
        this.gmail = gmail;
        this.interruptStatus = interruptStatus;
    }

    @Override
    protected AddElement[] getCommandAdds(List<Message> messages) {
        // Null rather than an empty array when there is nothing to add.
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        List<AddElement> result = Lists.newArrayList();
        for (Message message : messages) {
            // An interrupted run stops converting; what was converted is still sent.
            if (interruptStatus != null && interruptStatus.isInterrupted()) {
                break;
            }
            // Building the application data may call the Gmail API for body parts, so an add can
            // block on the network.
            result.add(AddElement.createInstance(getSyncClass().value(), new ServerId(message.getId()), null,
                    StatusElement.SUCCESS.value(), createApplicationData(message), false));
        }
        return result.toArray(new AddElement[0]);
    }

    @Override
    protected ChangeElement[] getCommandChanges(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        List<ChangeElement> result = Lists.newArrayList();
        for (Message message : messages) {
            // A message without label ids counts as read and unflagged.
            List<String> labels = labelsOf(message);
            // No headers or body are sent here, so a minimal-format message is enough.
            EmailProperties email = EmailProperties.createInstance(readOf(labels), flagOf(labels), null,
                    historyIdOf(message), message.getSnippet(), SystemLabel.findInboxCategory(labels), null);
            result.add(ChangeElement.createInstance(new ServerId(message.getId()),
                    ApplicationDataElement.createInstance(email, null, null, null, null)));
        }
        return result.toArray(new ChangeElement[0]);
    }

    @Override
    protected DeleteElement[] getCommandDeletes(List<String> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<DeleteElement> result = Lists.newArrayList();
        for (String item : items) {
            result.add(DeleteElement.createInstance(new ServerId(item)));
        }
        return result.toArray(new DeleteElement[0]);
    }

    private ApplicationDataElement createApplicationData(Message message) {
        List<String> labels = labelsOf(message);
        MessagePart payload = message.getPayload();
        List<MessagePartHeader> headers = payload == null ? null : payload.getHeaders();
        // internalDate is epoch milliseconds, and Instant.toString gives ISO-8601 UTC, e.g. 0
        // gives 1970-01-01T00:00:00Z.
        String date = message.getInternalDate() == null ? null
                : Instant.ofEpochMilli(message.getInternalDate()).toString();

        // Header lookups are case-insensitive and take the first match. A missing header hands
        // null to its element.
        EmailProperties email = EmailProperties.createInstance(
                new FromElement(header(headers, "From")),
                new ToElement(header(headers, "To")),
                new CcElement(header(headers, "Cc")),
                new BccElement(header(headers, "Bcc")),
                new SubjectElement(header(headers, "Subject")),
                importanceOf(header(headers, "Importance")),
                new ReplyToElement(header(headers, "Reply-To")),
                readOf(labels),
                flagOf(labels),
                null,
                null,
                new DateReceivedElement(date),
                new MessageClassElement("IPM.Note"),
                // Stored base64-encoded, as the send and draft bodies decode it.
                ConversationIdElement.createInstance(message.getThreadId() == null ? null
                        : Base64.getEncoder().encodeToString(message.getThreadId().getBytes(StandardCharsets.UTF_8))),
                null,
                IsDraftElement.createInstance(labels.contains(SystemLabel.Draft.getValue())),
                null,
                null,
                historyIdOf(message),
                message.getSnippet(),
                SystemLabel.findInboxCategory(labels),
                null,
                header(headers, "Message-ID"));

        // Both body kinds are gathered across all parts, so several text parts are concatenated.
        StringBuilder html = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        List<AttachmentElement> attachments = Lists.newArrayList();
        if (payload != null) {
            collectParts(message.getId(), payload, html, plain, attachments);
        }
        // HTML wins whenever any HTML text was found, e.g. a multipart/alternative yields only its
        // text/html text. An empty HTML part counts as none, and the plain text is used instead.
        boolean isHtml = html.length() > 0;
        return ApplicationDataElement.createInstance(email,
                isHtml ? html.toString() : plain.toString(),
                isHtml ? TypeElement.HTML.value() : TypeElement.PLAIN.value(),
                null,
                attachments.isEmpty() ? null : AttachmentsElement.createInstance(attachments));
    }

    /**
     * Depth-first: parts with a file name are attachments (their attachment id is the file
     * reference), other text/html and text/plain parts are appended to the bodies.
     */
    private void collectParts(String messageId, MessagePart part, StringBuilder html, StringBuilder plain,
            List<AttachmentElement> attachments) {
        MessagePartBody body = part.getBody();
        String mimeType = part.getMimeType() == null ? "" : part.getMimeType();
        // A part with a file name becomes an attachment even when it is text, so its text stays
        // out of the body. Its children are still walked.
        if (!TextUtils.isEmpty(part.getFilename())) {
            String contentId = header(part.getHeaders(), "Content-ID");
            String disposition = header(part.getHeaders(), "Content-Disposition");
            // Only a disposition starting with "inline", in any case, marks it inline, e.g.
            // "Inline; filename=a.png" does and "attachment" doesn't.
            boolean inline = disposition != null && disposition.trim().toLowerCase().startsWith("inline");
            // A missing size becomes "0", and the content id loses its angle brackets, e.g.
            // "<abc>" becomes "abc".
            attachments.add(AttachmentElement.createInstance(
                    body == null ? null : body.getAttachmentId(),
                    body == null || body.getSize() == null ? "0" : String.valueOf(body.getSize()),
                    contentId == null ? null : contentId.replaceAll("[<>]", "").trim(),
                    null, "1", part.getFilename(), inline ? "1" : "0", mimeType, null, null));
        } else if (mimeType.equalsIgnoreCase("text/html")) {
            html.append(textOf(messageId, part));
        } else if (mimeType.equalsIgnoreCase("text/plain")) {
            plain.append(textOf(messageId, part));
        }
        // Children are walked after the part itself, so text is appended in tree order.
        if (part.getParts() != null) {
            for (MessagePart child : part.getParts()) {
                collectParts(messageId, child, html, plain, attachments);
            }
        }
    }

    /**
     * The text of a body part in its charset. Gmail leaves a large part's data out and gives an
     * attachment id instead; that data is fetched.
     */
    private String textOf(String messageId, MessagePart part) {
        MessagePartBody body = part.getBody();
        // A part with no body object adds no text.
        if (body == null) {
            return "";
        }
        try {
            // Inline data is used as it stands. Only missing data together with an attachment id
            // triggers a messages.attachments.get for the authorised user, "me".
            if (body.getData() == null && !TextUtils.isEmpty(body.getAttachmentId())) {
                body = gmail.users().messages().attachments().get("me", messageId, body.getAttachmentId()).execute();
            }
        } catch (IOException e) {
            // The IOException leaves getCommandAdds unchecked, ending that batch's conversion.
            throw new IllegalStateException(e);
        }
        // decodeData decodes the base64url data; null data gives empty text.
        byte[] data = body.decodeData();
        // The charset comes from the part's own Content-Type header, not the message's.
        return data == null ? "" : new String(data, charsetOf(header(part.getHeaders(), "Content-Type")));
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            // e.g. 'text/plain; charset="ISO-8859-1"' splits into parameters, and the charset pair
            // yields ISO-8859-1 once the quotes are dropped.
            for (String parameter : contentType.split(";")) {
                String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    try {
                        // An unknown or malformed charset name stops the search and falls back to
                        // UTF-8.
                        return Charset.forName(pair[1].trim().replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        // No Content-Type, or no charset parameter, also means UTF-8.
        return StandardCharsets.UTF_8;
    }

    private static String header(List<MessagePartHeader> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (MessagePartHeader header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    private static List<String> labelsOf(Message message) {
        return message.getLabelIds() == null ? Collections.emptyList() : message.getLabelIds();
    }

    private static ReadElement readOf(List<String> labels) {
        // Read unless the unread system label is among the labels.
        return labels.contains(SystemLabel.Unread.getValue()) ? ReadElement.UNREAD : ReadElement.READ;
    }

    /**
     * A starred message carries an active flag, any other a cleared one.
     */
    private static FlagElement flagOf(List<String> labels) {
        // Status "2" with "Follow up" when starred, "0" otherwise, so a change after unstarring
        // clears the flag.
        return labels.contains(SystemLabel.Starred.getValue())
                ? new FlagElement("2", "Follow up", null, null, null)
                : new FlagElement("0", null, null, null, null);
    }

    private static ImportanceElement importanceOf(String importance) {
        // Matched case-insensitively; anything else, a missing header included, counts as normal.
        if ("high".equalsIgnoreCase(importance)) {
            return ImportanceElement.HIGH;
        }
        if ("low".equalsIgnoreCase(importance)) {
            return ImportanceElement.LOW;
        }
        return ImportanceElement.NORMAL;
    }

    private static long historyIdOf(Message message) {
        // -1 when Gmail gave no history id.
        return message.getHistoryId() == null ? -1L : message.getHistoryId().longValue();
    }
}
