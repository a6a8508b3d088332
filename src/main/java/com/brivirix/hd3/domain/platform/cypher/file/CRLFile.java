/*
 * Stores a plain, unencrypted file named after a numeric row id inside a "crls" subdirectory of
 * the file manager's files directory. The constructor builds the path and creates that directory
 * when it is missing. The IFile methods then open raw buffered streams on the java.io.File or
 * query it directly, so bytes are stored exactly as written.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import android.net.Uri;

import com.brivirix.hd3.domain.manager.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CRLFile implements IFile {
    private File internalFile;

    /**
     * Each row id maps to one fixed path, e.g. rowId 42 gives <filesDir>/crls/42; construction
     * creates only the parent directory, never the file itself.
     */
    public CRLFile(FileManager fileManager, long rowId) {
        File files =  fileManager.getFilesDir();
        File crlDir = new File(files, "crls");
        if (!crlDir.exists()) {
            crlDir.mkdirs();
        }

        this.internalFile = new File(crlDir, String.valueOf(rowId));
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream() throws IOException {
        // FileOutputStream truncates an existing file, so opening a new output stream discards the
        // previous contents before anything is written.
        return new BufferedOutputStream(new FileOutputStream(internalFile));
    }

    @Override
    public BufferedInputStream newBufferedInputStream() throws IOException {
        return new BufferedInputStream(new FileInputStream(internalFile));
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream(int bufferSize) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(internalFile), bufferSize);
    }

    @Override
    public BufferedInputStream newBufferedInputStream(int bufferSize) throws IOException {
        return new BufferedInputStream(new FileInputStream(internalFile), bufferSize);
    }

    @Override
    public String getName() {
        return internalFile.getName();
    }

    @Override
    public String getContentType() {
        // No content type is tracked for these files, so callers always get null.
        return null;
    }

    @Override
    public String getContentUri() {
        return Uri.fromFile(internalFile).toString();
    }

    @Override
    public void delete() {
        internalFile.delete();
    }

    @Override
    public boolean exists() {
        return internalFile.exists();
    }

    @Override
    public String getAbsolutePath() {
        return internalFile.getAbsolutePath();
    }

    @Override
    public void createNewFile() throws IOException {
        internalFile.createNewFile();
    }

    @Override
    public long length() {
        return internalFile.length();
    }
}
