/*
 * Read-only view of a decrypted message's headers, flags and HTML body, with a Builder that fills
 * both implementations. build() produces DecryptedMessageDataImpl, which keeps the body as the
 * String from setHtmlBody; encryptedBuild() produces DecryptedMessageEncryptedDataImpl, which
 * keeps the MemoryFileData written by setEncryptedHtmlBody. Each build path reads only its own
 * body field, so the body setter must match the build method used. Builder fields are copied when
 * an object is built.
 */
package com.brivirix.hd3.domain.model.smime;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.MemoryFileData;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import io.reactivex.annotations.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public interface DecryptedMessageData {

    int getSensitivity();
    String getMessageId();
    String getInReplyTo();
    String getClassification();
    String getHtmlBody();
    boolean isHasAttachment();
    boolean isHasInlineAttachment();

    /**
     * Setters return the builder for chaining; fields never set keep Java defaults of 0, null and
     * false.
     */
    class Builder {
        int sensitivity;
        String messageId;
        String inReplyTo;
        String htmlBody;
        MemoryFileData encryptedHtmlBodyBody;
        boolean hasAttachment;
        boolean hasInlineAttachment;
        String classification;

        public Builder setSensitivity(int value) {
            this.sensitivity = value;
            return this;
        }

        public Builder setServerMessageId(String value) {
            this.messageId = value;
            return this;
        }

        public Builder setInReplyTo(String value) {
            this.inReplyTo = value;
            return this;
        }

        /**
         * The annotation documents intent only; nothing in this setter checks for null.
         */
        public Builder setHtmlBody(@NonNull String value) {
            this.htmlBody = value;
            return this;
        }

        /**
         * Writes the string's bytes, in the platform default charset, through the IFile that
         * fileManager creates over a fresh output MemoryFileData, then keeps that MemoryFileData
         * for encryptedBuild.
         */
        public Builder setEncryptedHtmlBody(FileManager fileManager, @NonNull String value) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;

            MemoryFileData resultData = MemoryFileData.createOutput();
            IFile file = fileManager.newMemory(resultData);

            try {
                bis = new BufferedInputStream(new ByteArrayInputStream(value.getBytes()));
                bos = file.newBufferedOutputStream();
                IOUtils.copy(bis, bos);
                // Flushing here lets a write failure reach the catch block, because closeQuietly
                // later swallows any error raised while flushing on close.
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bis);
                IOUtils.closeQuietly(bos);
            }

            // The MemoryFileData is kept even after an IOException, so a failed write leaves a
            // partial or empty body instead of an error.
            this.encryptedHtmlBodyBody = resultData;
            return this;
        }

        public Builder setAttachment(boolean hasAttachment) {
            this.hasAttachment = hasAttachment;
            return this;
        }

        public Builder setInlineAttachment(boolean hasAttachment) {
            this.hasInlineAttachment = hasAttachment;
            return this;
        }

        /**
         * Copies the builder's values and takes the body stored by setEncryptedHtmlBody; a body
         * given only to setHtmlBody is not carried over.
         */
        public DecryptedMessageEncryptedDataImpl encryptedBuild(FileManager fileManager) {
            return new DecryptedMessageEncryptedDataImpl(this, fileManager);
        }

        /**
         * Takes the String body from setHtmlBody; a body stored by setEncryptedHtmlBody is not
         * carried over.
         */
        public DecryptedMessageDataImpl build() {
            return new DecryptedMessageDataImpl(this);
        }

        public Builder setClassification(String value) {
            this.classification = value;
            return this;
        }
    }
}
