/*
 * Defines a file abstraction whose implementations may be plain files, encrypted files, memory
 * data or content Uris, all reached through buffered streams. copyTo moves bytes between any two
 * of them, so any encryption on either side is done by that side's streams and not by the copy.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public interface IFile {
    BufferedOutputStream newBufferedOutputStream() throws IOException;

    BufferedInputStream newBufferedInputStream() throws IOException;

    BufferedOutputStream newBufferedOutputStream(int bufferSize) throws IOException;

    BufferedInputStream newBufferedInputStream(int bufferSize) throws IOException;

    String getName();

    String getContentType();

    String getContentUri();

    void delete();

    boolean exists();

    String getAbsolutePath();

    void createNewFile() throws IOException;

    long length();

    static void copyTo(IFile source, IFile dest) throws IOException {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;

        try {
            is = source.newBufferedInputStream();
            os = dest.newBufferedOutputStream();
            // copyLarge counts with a long, so sources over 2 GB copy fully; flushing inside the
            // try means a write failure is reported rather than lost in closeQuietly.
            IOUtils.copyLarge(is, os);
            os.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            // Both streams are closed on success and on failure; a stream that was never opened
            // stays null and is skipped, and any close error is discarded.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }
}
