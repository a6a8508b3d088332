/*
 * Contract for reading and producing MIME/EML mail content. It parses raw EML streams or files
 * into message bodies, headers, HTML, message ids and iCalendar text, and handles S/MIME signed or
 * encrypted content against a policy entity. It also builds an RFC 822 file for a local note and
 * converts signature data between content and MIME forms. Most parsing methods take an account id
 * and often a message id, so results can be tied to a stored message.
 */
package com.brivirix.hd3.domain.manager;

import android.content.Context;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.entity.PolicyEntity;
import com.brivirix.hd3.domain.meeting.MeetingResponseParser;
import com.brivirix.hd3.domain.model.BodyData;
import com.brivirix.hd3.domain.model.LocalNote;
import com.brivirix.hd3.domain.model.MessageBody;
import com.brivirix.hd3.domain.model.signature.SignatureContentData;
import com.brivirix.hd3.domain.model.signature.SignatureMimeData;
import com.brivirix.hd3.domain.model.smime.DecryptedMessageData;
import com.brivirix.hd3.domain.platform.IEmlEmail;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.brivirix.hd3.domain.utils.mime.MimeHeader;
import com.brivirix.hd3.domain.utils.mime.MimeMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.w3c.www.mime.MimeParserException;
import org.w3c.www.mime.MimeTypeFormatException;

public interface EmlManager {

    boolean isHasHtmlOrText(InputStream fis);

    String getICalendarFromMIME(long accountId, BodyData bodyData);

    MimeHeader getMessageHeader(BufferedInputStream str);

    /**
     * Takes both a file path and BodyData, plus flags for temporary files and for loading the
     * original S/MIME content; an optional MeetingResponseParser is passed through for meeting
     * mail.
     */
    MessageBody emlParser(long accountId, long messageId, String mimeFilePath, boolean isTemporary, MeetingResponseParser parser, BodyData bodyData, boolean loadOriginSMIME);

    /**
     * The throws clause lists OutOfMemoryError next to the MIME and IO exceptions, so callers can
     * catch it explicitly when a calendar file is large.
     */
    String icalParser(String file, long accountId, long messageId) throws MimeTypeFormatException, MimeParserException, IOException, OutOfMemoryError;

    MessageBody emlRebuildParser(IFile attachment, long accountId, long messageId);

    IEmlEmail parse(Context context, long loginId, String mimeFileName, double folderId, BufferedInputStream str);

    String getHtml(BufferedInputStream fis);

    String getHtml(MimeMessage msg);

    void smimeParser(MessageEntity messageEntity, IFile file, PolicyEntity policyEntity);

    /**
     * Returns DecryptedMessageData; the two flags say whether the user signs and whether
     * encryption is always applied, and the policy is passed alongside them.
     */
    DecryptedMessageData encryptParser(
        IFile file,
        MessageEntity messageEntity,
        boolean signByUser,
        boolean encryptAlways,
        PolicyEntity policy);

    @NotNull
    String getSafeFileName(@NotNull String name);

    String parseEmlMessageId(BufferedInputStream bis);

    @NotNull
    IFile createRfc822String(@NotNull AccountEntity account, @NotNull LocalNote localNote);

    /**
     * Paired with convertMimeStringTo below: one maps SignatureContentData to SignatureMimeData,
     * the other maps it back, and both are non-null in and out.
     */
    @NotNull
    SignatureMimeData convertSignatureContentDataTo(@NotNull SignatureContentData data);

    @NotNull
    SignatureContentData convertMimeStringTo(@NotNull SignatureMimeData data);
}
