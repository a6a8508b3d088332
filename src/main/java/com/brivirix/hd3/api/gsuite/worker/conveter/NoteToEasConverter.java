/*
 * Converts Gmail API messages into AirSync notes commands. Only messages tagged as notes produce
 * add entries, deletions are built from server id strings, and changes are never produced.
 * getCommandAdds sends each message through createAddElement, which relies on
 * createApplicationDataFrom to read the headers, reject non-note messages by returning null, and
 * extract a body. That body comes from the HTML parts found by collectBodyData, falls back to
 * plain-text parts, or is taken from the single payload body. Any HTML is reduced to plain text
 * before it is stored.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import android.text.TextUtils;

import com.google.api.client.util.Lists;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartBody;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.domain.model.NoteExtraInfo;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.utils.HtmlToTextConverter;
import com.brivirix.nfm.Time;

import java.util.List;

import kotlin.text.StringsKt;

import so.rework.app.desktop.BuildConfig;

public class NoteToEasConverter extends AbstractEasConverter<Message> {

    public NoteToEasConverter(String collectionId) {
        super(collectionId, ClassElement.NOTES);
    }

    /**
     * Edits are not reported: this returns null whatever the list holds.
     */
    @Override
    protected ChangeElement[] getCommandChanges(List<Message> messages) {
        return null;
    }

    /**
     * Each server id string becomes one delete entry, so a non-empty input yields an array of the
     * same length, while null or empty input yields null.
     */
    @Override
    protected DeleteElement[] getCommandDeletes(List<String> deleteItems) {
        List<DeleteElement> result = Lists.newArrayList();
        if (deleteItems == null || deleteItems.isEmpty()) {
            return null;
        }

        for (String deleteItem : deleteItems) {
            result.add(DeleteElement.createInstance(new ServerId(deleteItem)));
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        } else {
            return null;
        }
    }

    /**
     * Messages that are not notes are skipped. If none qualify, the result is an empty array,
     * while null or empty input gives null.
     */
    @Override
    protected AddElement[] getCommandAdds(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }

        List<AddElement> result = Lists.newArrayList();
        for (Message message : messages) {
            final AddElement element = createAddElement(message);
            if (element != null) {
                result.add(element);
            }
        }

        return result.toArray(new AddElement[0]);
    }

    /**
     * Returns null for non-note messages so getCommandAdds drops them. The Gmail message id
     * becomes the server id and the status is SUCCESS.
     */
    private AddElement createAddElement(Message param) {
        ApplicationDataElement applicationData = createApplicationDataFrom(param);
        if (applicationData == null) {
            return null;
        }
        return AddElement.createInstance(
                getSyncClass().value(),
                new ServerId(param.getId()),
                null,
                StatusElement.SUCCESS.value(),
                applicationData,
                false
        );
    }

    private ApplicationDataElement createApplicationDataFrom(Message item) {
        Long timeStamp = item.getInternalDate();
        MessagePart payLoad = item.getPayload();
        List<MessagePartHeader> headers = payLoad.getHeaders();
        String subject = null;
        String mehtodUpdateType = null;
        String uniformIdentityType = null;
        String messageId = null;
        // Stays -1 when the message has no history id; the value is stored in NoteExtraInfo.
        long historyId = -1;

        if (item.getHistoryId() != null) {
            historyId = item.getHistoryId().longValue();
        }

        // Header names are matched ignoring case, and if a header repeats, its last value wins.
        // The Content-Type value is used only later, to choose how a single-part body is read.
        for (MessagePartHeader header : headers) {
            if (StringsKt.equals(header.getName(), "subject", true)) {
                subject = header.getValue();

            } else if (StringsKt.equals(header.getName(), "Content-Type", true)) {
                mehtodUpdateType = header.getValue();

            } else if (StringsKt.equals(header.getName(), "X-Uniform-Type-Identifier", true)) {
                uniformIdentityType = header.getValue();

            } else if (StringsKt.equals(header.getName(), "Message-Id", true)) {
                messageId = header.getValue();
            }
        }

        // Only messages whose X-Uniform-Type-Identifier equals com.apple.mail-note, in any letter
        // case, are treated as notes; a missing header also rejects the message.
        if (uniformIdentityType == null) {
            return null;

        } else if (!StringsKt.equals("com.apple.mail-note", uniformIdentityType, true)) {
            return null;
        }

        // Check Html body data. Body type 1 is plain text, 2 is HTML.
        int bodyType = 1;
        String body = "";
        // Multipart payloads prefer HTML. For example, a multipart/alternative with text/plain and
        // text/html children gives the HTML text with type 2, and the plain-text parts are
        // collected only if the HTML pass produced an empty string.
        List<MessagePart> parts = payLoad.getParts();
        if (parts != null) {
            StringBuilder sb = new StringBuilder();
            collectBodyData(parts, sb, "text/html");
            body = sb.toString();
            bodyType = 2;

            if (TextUtils.isEmpty(body)) {
                sb.setLength(0);
                collectBodyData(parts, sb, "text/plain");
                body = sb.toString();
                bodyType = 1;
            }
        } else if (payLoad.getBody() != null) {
            MessagePartBody content = payLoad.getBody();
            if (mehtodUpdateType != null && mehtodUpdateType.toLowerCase().contains("text/plain")) {
                byte[] data = content.decodeData();
                if (data != null) {
                    bodyType = 1;
                    body = new String(content.decodeData());
                }

            } else {
                byte[] data = content.decodeData();
                if (data != null) {
                    bodyType = 2;
                    body = new String(content.decodeData());
                }
            }
        }

        // After this step the body is always plain text with type 1, whichever branch produced it.
        // A payload with neither parts nor body gives an empty body.
        if (bodyType == 2) {
            body = HtmlToTextConverter.convertHtmlToPlainText(body);
            bodyType = 1;
        }

        // The message's internal date becomes the note's last-modified time, formatted with
        // format2445.
        Time lastModifiedTime = new Time();
        lastModifiedTime.set(timeStamp);

        // Make extraInfo
        NoteExtraInfo extraInfo = new NoteExtraInfo(historyId);

        ApplicationDataElement.NotesProperties properties =
                ApplicationDataElement.NotesProperties.createInstance(
                        null,
                        null,
                        subject,
                        lastModifiedTime.format2445(),
                        null,
                        extraInfo);
        ApplicationDataElement applicationData =
                ApplicationDataElement.createInstance(
                        properties,
                        body,
                        String.valueOf(bodyType));
        if (BuildConfig.DEBUG) {
            LogTimber.tag("Gmail").v(applicationData.toString());
        }

        return applicationData;
    }

    /**
     * Walks the part tree depth-first and appends, in tree order, every part whose MIME type
     * equals requireMimeType, ignoring case. A part whose body has a non-empty attachment id is
     * skipped together with all its children, because the continue also bypasses the recursion
     * below. Non-text parts add nothing themselves, but their children are still searched, which
     * is how text nested inside multipart containers is reached.
     */
    public void collectBodyData(List<MessagePart> parts, StringBuilder sb, String requireMimeType) {
        for (MessagePart part : parts) {
            MessagePartBody existAttachmentId = part.getBody();
            if (existAttachmentId != null && !TextUtils.isEmpty(existAttachmentId.getAttachmentId())) {
                continue;
            }

            String mimeType = part.getMimeType();
            if (mimeType != null && mimeType.startsWith("text/")) {
                if (requireMimeType.equalsIgnoreCase(mimeType)) {
                    MessagePartBody content = part.getBody();
                    if (content != null) {
                        byte[] decodeData = part.getBody().decodeData();
                        if (decodeData != null) {
                            sb.append(new String(decodeData));
                        }
                    }
                }
            }

            List<MessagePart> childParts = part.getParts();
            if (childParts != null && !childParts.isEmpty()) {
                collectBodyData(childParts, sb, requireMimeType);
            }
        }
    }
}
