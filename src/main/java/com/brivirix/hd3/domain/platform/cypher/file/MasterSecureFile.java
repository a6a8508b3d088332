/*
 * Wraps a java.io.File whose contents pass through an NFMCypher: writes go through its cipher
 * output stream onto the file, and reads come back through its cipher input stream. Name, path,
 * existence, deletion and Uri refer to the file on disk, while length counts the bytes after
 * decryption by reading the whole stream.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import android.net.Uri;

import com.brivirix.nfm.NFMCypher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MasterSecureFile implements IFile {
    private final NFMCypher cypher;
    private File internalFile;

    /**
     * A file encrypted with the given cypher
     * @param file file
     * @param cypher cypher
     */
    public MasterSecureFile(final File file, final NFMCypher cypher) {
        this.internalFile = file;
        this.cypher = cypher;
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
        try {
            // Any failure, whether FileOutputStream cannot open the file or the cypher fails,
            // surfaces as an IOException with the original as its cause.
            return new BufferedOutputStream(cypher.createCipherOutputStream(new FileOutputStream(internalFile)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public BufferedInputStream newBufferedInputStream() throws IOException {
        try {
            // The raw file stream is buffered before the cypher reads it, and the decrypted result
            // is buffered again for the caller.
            return new BufferedInputStream(cypher.createCipherInputStream(new BufferedInputStream(new FileInputStream(internalFile))));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream(int bufferSize) throws IOException {
        try {
            // bufferSize sizes only the outer buffer over the cipher stream.
            return new BufferedOutputStream(cypher.createCipherOutputStream(new FileOutputStream(internalFile)), bufferSize);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public BufferedInputStream newBufferedInputStream(int bufferSize) throws IOException {
        try {
            return new BufferedInputStream(cypher.createCipherInputStream(new BufferedInputStream(new FileInputStream(internalFile))), bufferSize);
        } catch (Exception e) {
            throw new IOException(e);
        }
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
        // Returns the decrypted size, which can differ from the size on disk; the whole stream is
        // read in 4096-byte chunks, so cost grows with the file.
        BufferedInputStream bi = null;
        try {
            bi = newBufferedInputStream();
            int read = 0;
            byte[] buffer = new byte[4096];
            long dataSize = 0;

            // Each read count is added until -1 marks end of stream; 10000 plaintext bytes sum to
            // 10000 however the reads split.
            while (-1 != (read = bi.read(buffer))) {
                dataSize += read;
            }

            return dataSize;
        } catch (Exception e) {
            // On any failure the trace is printed and the method falls through to return 0, so 0
            // does not tell an empty file from an unreadable one.
            e.printStackTrace();
        } finally {
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException ignore) {
                }
            }
        }

        return 0;
    }
}
