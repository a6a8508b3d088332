/*
 * Stores a java.io.File encrypted with a SecretKeySpec through AESCipherHelper. For writes, the
 * private builder puts an encrypting helper stream over the file output. For reads, it lets the
 * helper read the cipher state from the file and decrypts the rest through a CipherInputStream.
 * The public stream methods add a buffer and turn every failure into IOException, length decrypts
 * the whole file to count plaintext bytes, and metadata calls go straight to the File.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import android.net.Uri;

import com.brivirix.hd3.domain.platform.cypher.AESCipherHelper;
import com.securepreferences.NxCryptoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class ShortLifeSecureFile implements IFile {
    /**
     * Reads decrypt only when this is the same key that wrote the file.
     */
    private final SecretKeySpec secureKey;
    private File internalFile;

    /**
     * A file encrypted with the given key
     * @param file file
     * @param aesKey key
     */
    public ShortLifeSecureFile(final File file, final SecretKeySpec aesKey) {
        this.internalFile = file;
        this.secureKey = aesKey;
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
            // Wrapping in IOException keeps checked NxCryptoException and GeneralSecurityException
            // inside the IFile contract.
            return new BufferedOutputStream(createCipherOutputStream());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public BufferedInputStream newBufferedInputStream() throws IOException {
        try {
            return new BufferedInputStream(createCipherInputStream());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public BufferedInputStream newBufferedInputStream(int bufferSize) throws IOException {
        try {
            // bufferSize sizes only the outer buffer; the inner buffer over the file uses the
            // default size.
            return new BufferedInputStream(createCipherInputStream(), bufferSize);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream(int bufferSize) throws IOException {
        try {
            return new BufferedOutputStream(createCipherOutputStream(), bufferSize);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns an encrypting stream over the file.
     * use {@link ShortLifeSecureFile#newBufferedOutputStream()} to use a buffered version.
     */
    private OutputStream createCipherOutputStream() throws IOException, NxCryptoException, GeneralSecurityException {
        final AESCipherHelper helper = AESCipherHelper.getHelper();
        // A new FileOutputStream truncates the file, so the encrypted output starts at offset zero
        // and earlier contents are gone once a stream is opened.
        return helper.encrypt(secureKey, new BufferedOutputStream(new FileOutputStream(internalFile)));
    }

    /**
     * Reads the cipher header from the file and returns a decrypting stream.
     * use {@link ShortLifeSecureFile#newBufferedInputStream()} to use a buffered version.
     */
    private InputStream createCipherInputStream() throws IOException, GeneralSecurityException {
        FilterInputStream fs = new BufferedInputStream(new FileInputStream(internalFile));
        try {
            final AESCipherHelper helper = AESCipherHelper.getHelper();
            // The helper reads from fs before the CipherInputStream is built, so fs is left past
            // whatever it consumed and decryption starts there.
            AESCipherHelper.CipherData cipherData = helper.decrypt(secureKey, fs);
            if (cipherData != null && cipherData.cipher != null) {
                return new CipherInputStream(fs, cipherData.cipher);
            } else {
                // A missing cipher fails the read rather than returning undecrypted bytes.
                throw new IOException("cipher error");
            }

        } catch (Exception e) {
            throw e;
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
        // Counts plaintext bytes by decrypting the whole file in 4096-byte reads, so the result is
        // the decrypted size and not internalFile.length().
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
            // Any failure, such as a missing file or a cipher error, prints the trace and yields
            // 0, the same value an empty file gives.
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
