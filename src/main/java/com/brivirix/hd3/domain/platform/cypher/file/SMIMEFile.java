/*
 * Delegates every IFile operation to a cache file that the file manager creates from a message id.
 * Its static lookup first tries an SMIMERfc822File for the account and message and falls back to
 * this cache file when that one does not exist. The lookup checks existence only for the first
 * candidate; whether the cache file exists is left to callers.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.model.smime.SMIMERfc822File;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

public class SMIMEFile implements IFile {
    private final IFile file;
    private String fileName;

    public SMIMEFile(final FileManager fileManager, final long messageId) {
        // Example: messageId 7 gives "7_smime.secure", passed on as a File with no parent, only
        // this name.
        fileName = messageId + "_smime.secure";
        file = fileManager.newCacheFile(new File(fileName));
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getContentType() {
        return file.getContentType();
    }

    @Override
    public String getContentUri() {
        return file.getContentUri();
    }

    /**
     * Returns the SMIMERfc822File when it exists, otherwise a new SMIMEFile for the same
     * messageId. accountId is used only for the first candidate, so the fallback name is the same
     * for any account with that message id.
     */
    public static IFile getFile(final FileManager fileManager, final long accountId, long messageId) {
        IFile file = new SMIMERfc822File(fileManager, accountId, messageId);
        if (!file.exists()) {
            file = null;
        }

        if (file == null) {
            file = new SMIMEFile(fileManager, messageId);
        }

        return file;
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream() throws IOException {
        return file.newBufferedOutputStream();
    }

    @Override
    public BufferedInputStream newBufferedInputStream() throws IOException {
        return file.newBufferedInputStream();
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream(int bufferSize) throws IOException {
        return file.newBufferedOutputStream(bufferSize);
    }

    @Override
    public BufferedInputStream newBufferedInputStream(int bufferSize) throws IOException {
        return file.newBufferedInputStream(bufferSize);
    }

    @Override
    public void delete() {
        file.delete();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public void createNewFile() throws IOException {
        file.createNewFile();
    }

    @Override
    public long length() {
        return file.length();
    }
}
