/*
 * Contract for message classifications: looking one up by id, listing them, reading a
 * classification id from a message or from sender, subject and MIME header, and adding or removing
 * classification text in bodies, subjects and written headers.
 */
package com.brivirix.hd3.domain.repository;

import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.model.Classification;
import com.brivirix.hd3.domain.utils.mime.MimeHeader;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ClassificationRepository {
    /**
     * Chooses HTML or plain text output for getBodyClassification.
     */
    enum Format {
        Html,
        Text
    }

    /**
     * Returns null when no classification matches the id.
     */
    @Nullable
    Classification findClassification(String classificationId);

    /**
     * forceRefresh chooses whether the list is refreshed before it is returned.
     */
    List<Classification> getClassifications(boolean forceRefresh);
    List<Classification> getClassifications(Classification current, boolean showDefault);

    boolean hasClassification();

    boolean shouldUseMIMEFormat();

    String retrieveClassificationId(MessageEntity message);

    String retrieveClassificationId(String sentFrom, String subject, MimeHeader header);

    String retrieveSecureSecurity(MessageEntity message);

    Classification getDefaultClassification();

    Classification getReplyOrForwardClassification();

    String getBodyClassification(Classification classification, Format contentFormat);

    String getSubjectClassification(String subject, String id);

    CharSequence removeClassificationBody(CharSequence body);

    /**
     * Declares IOException from writing through the supplied Writer.
     */
    void writeHeader(Writer writer, String classificationId, boolean useSMIME, boolean forSubject) throws IOException;
}
