/*
 * Writes a message's MIME form into a temporary file and reserves a second temporary file for a
 * WBXML copy. prepare() must run first, because build(), setMIMEFile() and the getters all use the
 * files it creates. build() writes the message through an IRfc822Output, while setMIMEFile()
 * instead copies an existing file over the MIME file. onCleared() deletes both files, but the
 * getters keep returning the deleted IFile objects afterwards. The static sequence counter is
 * shared by every instance and guarded by the class lock in genericUniqueClientId.
 */
package com.brivirix.hd3.domain.platform;

import android.text.TextUtils;

import com.google.android.mail.common.base.OnResourceCleared;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class NxMIMEBuilder implements OnResourceCleared {
    private final DomainFactory domainFactory;
    private final FileManager fileManager;
    private final double easProtocolVersion;
    private final File directory;

    private IFile mimeFile = null;
    private IFile wbxmlFile = null;
    /**
     * Static, so client ids from every builder share one counter, which cycles from 0 to 998.
     */
    private static long sequenceNum = 0;

    public NxMIMEBuilder(DomainFactory domainFactory, double easProtocolVersion, File directory) {
        this.domainFactory = domainFactory;
        this.fileManager = domainFactory.getFileManager();
        this.easProtocolVersion = easProtocolVersion;
        this.directory = directory;
    }

    public void prepare() throws IOException {
        mimeFile = fileManager.createTempFile("eas_", ".tmp", directory);
        wbxmlFile = fileManager.createTempFile("heimdallr_wbxml_", ".tmp", directory);
    }

    public void build(AccountEntity account, long id, boolean smartForward, boolean hitachiDeviceHack, boolean useBase64, boolean injectBcc) throws IOException, MessagingException {
        BufferedOutputStream out = null;
        try {
            out = mimeFile.newBufferedOutputStream();
            // The last two arguments are fixed to null and false here. injectBcc is passed in
            // intWriteTo's fullBody position.
            IRfc822Output output = domainFactory.createRfc822Output(useBase64, easProtocolVersion, null, false);
            output.intWriteTo(account, id, out, smartForward, hitachiDeviceHack, null, injectBcc);
        } finally {
            // Closed in finally, so the stream is released even when writing throws; any partially
            // written file is left in place.
            IOUtils.closeQuietly(out);
        }
    }

    public void setMIMEFile(IFile src) {
        // Copy errors are rethrown unchecked, so a partial MIME file is not used silently.
        copyFile(src, mimeFile.getAbsolutePath());
    }

    private void reset() {
        // Each delete has its own try, so a failure on the MIME file still lets the WBXML file be
        // deleted.
        try {
            if (mimeFile != null && mimeFile.exists()) {
                mimeFile.delete();
            }
        } catch (Exception e) {
            // ignore
        }

        try {
            if (wbxmlFile != null && wbxmlFile.exists()) {
                wbxmlFile.delete();
            }
        } catch (Exception e) {
            // ignore;
        }
    }

    public IFile getMIMEFile() {
        return mimeFile;
    }

    public IFile getEasWbxmlFile() {
        return wbxmlFile;
    }

    @Override
    public void onCleared() {
        reset();
    }

    /**
     * Returns true when the source exists and was copied; throws if the copy failed partway.
     */
    private static boolean copyFile(IFile file, String save_file) {
        // A null or missing source returns false without touching the target, so setMIMEFile then
        // leaves the current MIME file unchanged.
        if (file != null && file.exists()) {

            BufferedInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = file.newBufferedInputStream();
                // FileOutputStream truncates the target, so the copy replaces its existing
                // contents instead of appending.
                fos = new FileOutputStream(save_file);
                int nReadCount = 0;
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((nReadCount = fis.read(buffer, 0, 4096)) != -1) {
                    fos.write(buffer, 0, nReadCount);
                }
                fos.flush();
            } catch (Exception e) {
                throw new IllegalStateException("Copy to MIME file failed", e);
            } finally {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(fis);
            }

            return true;
        }

        return false;

    }

    public long getMimeSize() {
        IFile file = getMIMEFile();
        try {
            // Returns -1 for no file, a missing file, or an error while checking; a real file
            // length is never negative.
            if (file == null || !file.exists()) {
                return -1;
            } else {
                return file.length();
            }
        } catch (Exception e) {
            // ignore
        }

        return -1;
    }

    public String getUniqueClientId(MessageEntity data) {
        if (data != null) {
            // A stored client id is reused, so the same message keeps its id; an empty or absent
            // id gets a new one.
            if (!TextUtils.isEmpty(data.getMessageClientId())) {
                return data.getMessageClientId();
            } else {
                return NxMIMEBuilder.genericUniqueClientId();
            }
        } else {
            return NxMIMEBuilder.genericUniqueClientId();
        }
    }

    public synchronized static String genericUniqueClientId() {
        StringBuilder builder = new StringBuilder();

        UUID uid = UUID.randomUUID();
        builder.append(uid.toString());
        builder.append("-");
        // The value is appended before the increment and reset once it reaches 999, so suffixes
        // run from 0 to 998. The ids are a random UUID followed by -0, then -1, and so on.
        builder.append(sequenceNum++);
        if (sequenceNum >= 999) {
            sequenceNum = 0;
        }

        return builder.toString();
    }
}
