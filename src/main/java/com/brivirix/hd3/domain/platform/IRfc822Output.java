package com.brivirix.hd3.domain.platform;

import android.content.Context;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.exception.MessagingException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * Writes a message's RFC822 formatted data.
 */
public interface IRfc822Output {

    /**
     * Binds the output to an account; the result reports whether that succeeded.
     */
    boolean setup(long accountId);

    void setFromDisplayName(String displayName);

    /**
     * Header lines go to a character Writer, while the body method also receives a byte stream.
     */
    void writeRfcHeader(Writer writer, boolean smartForward, boolean hitachiDevice) throws IOException, MessagingException;

    void writeRfcBody(Context context, Writer writer, OutputStream outputStream, long messageId, boolean fullHeader, boolean smartForward, boolean hitachiDevice) throws IOException, MessagingException;

    /**
     * Write a message to the output stream in RFC822 format
     * @param messageId The id of the message to write
     * @param out The stream to write to
     * @throws IOException
     */
    void intWriteTo(AccountEntity account, long messageId, OutputStream out, boolean smartForward, boolean hitachiDeviceHack, List<AttachmentEntity> downloadedAttachments, boolean fullBody)
            throws IOException, MessagingException;

    boolean isUseDraft();
}
