/*
 * Adapts a content Uri to IFile by opening its streams through the file manager and buffering
 * them, with no encryption. The display name serves as both the name and the absolute path, exists
 * reports true, delete and createNewFile throw, and length reads the whole input stream to count
 * bytes.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import android.net.Uri;

import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.manager.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * An IFile whose streams are opened from a Uri through the file manager
 */
public class UriIFile implements IFile {
    private final FileManager fileManager;
    private final Uri uri;
    /**
     * Returned by both getName and getAbsolutePath, so the "path" is not a filesystem path.
     */
    private final String displayName;

    /**
     * @param fileManager   file manager
     * @param displayName   name returned as the file name and path
     * @param uri           The Stream data
     */
    public UriIFile(final FileManager fileManager,
                    final String displayName,
                    final Uri uri) {
        this.fileManager = fileManager;
        this.displayName = displayName;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getContentUri() {
        return uri.toString();
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream() throws IOException {
        // Each call opens a new stream on the Uri through the file manager, and the caller must
        // close it.
        return new BufferedOutputStream(fileManager.openOutputStream(uri));
    }

    @Override
    public BufferedInputStream newBufferedInputStream() throws IOException {
        return new BufferedInputStream(fileManager.openInputStream(uri));
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream(int bufferSize) throws IOException {
        return new BufferedOutputStream(fileManager.openOutputStream(uri), bufferSize);
    }

    @Override
    public BufferedInputStream newBufferedInputStream(int bufferSize) throws IOException {
        return new BufferedInputStream(fileManager.openInputStream(uri), bufferSize);
    }

    @Override
    public void delete() {
        // Deleting through this wrapper is not supported and throws whatever
        // NPDebug.shouldNotBeHere() returns.
        throw NPDebug.shouldNotBeHere();
    }

    @Override
    public boolean exists() {
        // Reports true without querying the Uri, so a missing source shows up only when a stream
        // is opened.
        return true;
    }

    @Override
    public String getAbsolutePath() {
        return displayName;
    }

    @Override
    public void createNewFile() throws IOException {
        throw NPDebug.shouldNotBeHere();
    }

    @Override
    public long length() {
        // The size is found by reading the whole stream in 4096-byte chunks; 9000 bytes usually
        // arrive as 4096 + 4096 + 808 and sum to 9000.
        BufferedInputStream bi = null;
        try {
            bi = newBufferedInputStream();
            int read = 0;
            byte[] buffer = new byte[4096];
            long dataSize = 0;

            while (-1 != (read = bi.read(buffer))) {
                dataSize += read;
            }

            return dataSize;
        } catch (Exception e) {
            // On any failure the trace is printed and 0 is returned, the same value an empty
            // stream gives.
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
