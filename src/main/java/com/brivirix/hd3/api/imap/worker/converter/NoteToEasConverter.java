/*
 * Converts IMAP messages into AirSync Add commands for the NOTES class, and id strings into Delete
 * commands; changes are never produced. A message becomes an Add only if its
 * X-Uniform-Type-Identifier header equals com.apple.mail-note, ignoring case; its HTML body is
 * reduced to plain text and its date is formatted as the note's timestamp. A message that fails or
 * does not match is dropped rather than stopping the batch.
 */
package com.brivirix.hd3.api.imap.worker.converter;

import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.EmlManager;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.utils.HtmlToTextConverter;
import com.brivirix.hd3.domain.utils.mime.MimeMessage;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.brivirix.nfm.Time;

import java.util.Date;
import java.util.List;

import kotlin.text.StringsKt;

import so.rework.app.desktop.BuildConfig;

public class NoteToEasConverter extends AbstractEasConverter<Message> {

    private final DomainFactory factory;

    public NoteToEasConverter(String collectionId, DomainFactory factory) {
        super(collectionId, ClassElement.NOTES);
        this.factory = factory;
    }

    @Override
    protected ChangeElement[] getCommandChanges(List<Message> items) {
        // Always null, so update items passed to execute never yield Change commands.
        return null;
    }

    @Override
    protected DeleteElement[] getCommandDeletes(List<String> items) {
        List<DeleteElement> result = Lists.newArrayList();

        if (items != null && !items.isEmpty()) {
            for (String itemId : items) {
                result.add(DeleteElement.createInstance(new ServerId(itemId)));
            }
        }

        // Null rather than an empty array when there are no ids, so execute can omit Commands.
        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        }

        return null;
    }

    @Override
    protected AddElement[] getCommandAdds(List<Message> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        List<AddElement> result = Lists.newArrayList();

        for (Message item : items) {
            AddElement element = createAddElement(item);

            if (element != null) {
                result.add(element);
            }
        }

        // If every message is skipped, this returns an empty, non-null array, so execute still
        // creates a Commands element.
        return result.toArray(new AddElement[0]);
    }

    private AddElement createAddElement(Message message) {
        // Any exception, including a failed cast or header read, is logged and the message is
        // skipped, so one bad message does not abort the others.
        try {
            ApplicationDataElement applicationData = createApplicationDataFrom(message);
            if (applicationData == null) {
                return null;
            }

            return AddElement.createInstance(
                    getSyncClass().value(),
                    new ServerId(message.getUid()),
                    null,
                    StatusElement.SUCCESS.value(),
                    applicationData,
                    false
            );
        } catch (Exception e) {
            LogTimber.wtf(e);
            return null;
        }
    }

    private ApplicationDataElement createApplicationDataFrom(Message item) throws MessagingException {
        // The timestamp falls back from the internal date to the sent date, and to the current
        // time if both are null.
        Date timeStamp = item.getInternalDate();
        // The cast happens before any check, so a Message that is not a MimeMessage throws here
        // and is dropped by the caller's catch.
        MimeMessage mimeMessage = (MimeMessage) item;
        if (timeStamp == null) {
            timeStamp = item.getSentDate();
        }
        if (timeStamp == null) {
            timeStamp = new Date();
        }

        String subject = item.getSubject();
        String identifier = mimeMessage.getFirstHeader("X-Uniform-Type-Identifier");
        if (identifier == null) {
            return null;
        }

        if (!StringsKt.equals("com.apple.mail-note", identifier, true)) {
            return null;
        }

        EmlManager emlManager = factory.getEmlManager();
        String html = emlManager.getHtml((MimeMessage) item);
        String bodyStr = HtmlToTextConverter.convertHtmlToPlainText(html);
        // Passed as the string "1" alongside the plain-text body.
        int bodyType = 1;

        Time t = new Time();
        t.set(timeStamp.getTime());

        ApplicationDataElement.NotesProperties properties = ApplicationDataElement.NotesProperties.createInstance(
                null, null, subject, t.format2445(), null, null
        );

        ApplicationDataElement applicationData = ApplicationDataElement.createInstance(
                properties, bodyStr, String.valueOf(bodyType)
        );

        // Logs the full element only in debug builds.
        if (BuildConfig.DEBUG) {
            LogTimber.tag("IMAP").v(applicationData.toString(), new Object[0]);
        }

        return applicationData;
    }
}
