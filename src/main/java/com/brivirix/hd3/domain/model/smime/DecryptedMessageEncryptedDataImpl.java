/*
 * Implementation of DecryptedMessageData created by Builder.encryptedBuild(), holding the HTML
 * body as MemoryFileData instead of a String. The other fields are copied from the builder once;
 * the body is decoded again on each getHtmlBody call by opening an input IFile over the stored
 * data through the FileManager passed to encryptedBuild, so every call re-reads the full body and
 * returns a new String.
 */
package com.brivirix.hd3.domain.model.smime;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.MemoryFileData;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class DecryptedMessageEncryptedDataImpl implements DecryptedMessageData {

    private int sensitivity;
    private String messageId;
    private String inReplyTo;
    private MemoryFileData htmlBody;
    private boolean hasAttachment;
    private boolean hasInlineAttachment;
    private final FileManager fileManager;
    private final String classification;

    DecryptedMessageEncryptedDataImpl(Builder builder, FileManager fileManager) {
        this.sensitivity = builder.sensitivity;
        this.messageId = builder.messageId;
        this.inReplyTo = builder.inReplyTo;
        this.htmlBody = builder.encryptedHtmlBodyBody;
        this.hasAttachment = builder.hasAttachment;
        this.hasInlineAttachment = builder.hasInlineAttachment;
        this.classification = builder.classification;

        this.fileManager = fileManager;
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

    /**
     * Copies the whole body into an in-memory buffer (starting at 4096 bytes and growing as
     * needed) and decodes it with the platform default charset, matching the getBytes() the
     * builder used when writing. On IOException it prints the trace and returns whatever was
     * copied, possibly an empty string.
     */
    @Override
    public String getHtmlBody() {
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
        BufferedOutputStream output = new BufferedOutputStream(bos);

        MemoryFileData resultData = MemoryFileData.createInput(this.htmlBody);
        IFile file = fileManager.newMemory(resultData);

        try {
            bis = file.newBufferedInputStream();
            IOUtils.copy(bis, output);
            // Pushes the remaining buffered bytes into bos before toByteArray runs and lets a
            // failure reach the catch, which closeQuietly would otherwise hide.
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(output);
        }

        return new String(bos.toByteArray());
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
