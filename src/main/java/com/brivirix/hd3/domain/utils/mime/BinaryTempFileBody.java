/*
 * Keeps a binary message body in a temporary file and hands it out as base64. Callers write raw
 * bytes through getOutputStream, which creates the file in the shared directory given to setDir.
 * They then read the bytes back with getInputStream, or base64-encode them into another stream
 * with writeTo. getOutputStream must run first, because it alone assigns the file. Closing a
 * stream from getInputStream calls delete on the file, and so does finishing writeTo.
 */
package com.brivirix.hd3.domain.utils.mime;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.brivirix.hd3.domain.utils.mime.mail.Body;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * A binary attachment whose contents are contained in a file.
 */
public class BinaryTempFileBody implements Body {
    /**
     * Static, so every instance shares it; setDir must be called before any getOutputStream, or
     * that method throws a RuntimeException.
     */
    private static File sTempDir;
    private final FileManager mFileManager;
    private final String mTempBodySuffix;

    private IFile mFile;

    public static void setDir(File tempDir) {
        sTempDir = tempDir;
    }

    public BinaryTempFileBody(String tempBodySuffix, FileManager fileManager) {
        mTempBodySuffix = tempBodySuffix;
        mFileManager = fileManager;
    }

    public OutputStream getOutputStream() throws IOException {
        if (sTempDir == null) {
            throw new RuntimeException("TempDir should be not null");
        }

        // A null or empty suffix gives the prefix "body"; a suffix of "42" gives "body_42".
        if (TextUtils.isEmpty(mTempBodySuffix)) {
            mFile = mFileManager.createTempFile("body", null, sTempDir);
        } else {
            mFile = mFileManager.createTempFile("body_" + mTempBodySuffix, null, sTempDir);
        }

        return mFile.newBufferedOutputStream();
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new BinaryTempFileBodyInputStream(mFile.newBufferedInputStream());
        } catch (IOException ioe) {
            throw new MessagingException("Unable to open body", ioe);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            // CRLF puts CRLF line breaks into the encoded output. NO_CLOSE lets base64Out be
            // closed to finish encoding while the caller's stream stays open.
            Base64OutputStream base64Out = new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
            IOUtils.copy(in, base64Out);

            // Closing flushes the last partial group and its padding; without it the encoded
            // output could be cut short.
            base64Out.close();
        } finally {
            // in is the deleting wrapper from getInputStream, so this close already calls delete
            // on the file.
            in.close();
        }

        mFile.delete();
    }

    @Override
    public String getEncoding() {
        return "base64";
    }

    /**
     * Deletes the backing temp file once the stream is closed.
     */
    class BinaryTempFileBodyInputStream extends FilterInputStream {
        public BinaryTempFileBodyInputStream(InputStream in) {
            super(in);
        }

        @Override
        public void close() throws IOException {
            // The underlying stream is closed before the file is deleted.
            super.close();
            mFile.delete();
        }
    }
}
