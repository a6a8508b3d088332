/*
 * Implements IFile directly over a java.io.File with no transformation: streams are plain buffered
 * file streams and metadata comes straight from the File. The class is package-private, and
 * ShortLifeFileFactory.newPlainFile is the shown way to get one.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A plain, unencrypted file
 */
final class ShortLifeFile implements IFile {
    private File internalFile;

    /**
     * Resolves fileName against parent, so the same parent and name always address the same file.
     */
    public ShortLifeFile(final File parent, final String fileName) {
        this(new File(parent, fileName));
    }

    public ShortLifeFile(final File file) {
        internalFile = file;
    }

    @Override
    public String getName() {
        return internalFile.getName();
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getContentUri() {
        return Uri.fromFile(internalFile).toString();
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream() throws IOException {
        // Opening for output truncates any existing contents, so writing always starts from an
        // empty file.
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
        // Since nothing is encrypted, the size on disk is the data size; File.length gives 0 for a
        // missing file.
        return internalFile.length();
    }
}
