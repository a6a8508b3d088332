/*
 * Presents MemoryFileData as an IFile whose contents are encrypted with a SecretKeySpec. Writing
 * goes through an AESCipherHelper stream onto the memory output. Reading decrypts the memory input
 * through a CipherInputStream after the helper has read from it. Only the four stream methods do
 * work: name, type, Uri and path return null, delete and createNewFile do nothing, exists reports
 * true, and length throws, so callers must track the size themselves.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.platform.MemoryFileData;
import com.brivirix.hd3.domain.platform.cypher.AESCipherHelper;
import com.securepreferences.NxCryptoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * An IFile backed by encrypted data in memory
 */
public class ShortLifeSecureMemoryFile implements IFile {
    private final SecretKeySpec secureKey;
    /**
     * Each stream method asks this object for a new getOutput or getInput stream, so reads return
     * whatever it provides at that moment.
     */
    private final MemoryFileData memoryData;

    /**
     * Memory data encrypted with the given key
     *
     * @param inputData The memory data
     * @param aesKey    key
     */
    public ShortLifeSecureMemoryFile(final MemoryFileData inputData, final SecretKeySpec aesKey) {
        this.secureKey = aesKey;
        this.memoryData = inputData;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getContentUri() {
        return null;
    }

    @Override
    public BufferedOutputStream newBufferedOutputStream() throws IOException {
        try {
            // Checked crypto exceptions are folded into IOException, so callers see only the IFile
            // contract.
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
            // bufferSize applies to the outer buffer only.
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
     * Does nothing, and the data stays in memoryData.
     */
    @Override
    public void delete() {

    }

    @Override
    public boolean exists() {
        // Reports true without checking memoryData, since there is no file that could be missing.
        return true;
    }

    @Override
    public String getAbsolutePath() {
        return null;
    }

    @Override
    public void createNewFile() throws IOException {

    }

    /**
     * Returns an encrypting stream over the memory data.
     * use {@link ShortLifeSecureMemoryFile#newBufferedOutputStream()} to use a buffered version.
     */
    private OutputStream createCipherOutputStream() throws IOException, NxCryptoException, GeneralSecurityException {
        final AESCipherHelper helper = AESCipherHelper.getHelper();
        // The memory output is buffered before the helper layers encryption on it.
        return helper.encrypt(secureKey, new BufferedOutputStream(memoryData.getOutput()));
    }

    /**
     * Reads the cipher header from the memory data and returns a decrypting stream.
     * use {@link ShortLifeSecureMemoryFile#newBufferedInputStream()} to use a buffered version.
     */
    private InputStream createCipherInputStream() throws IOException, GeneralSecurityException {
        FilterInputStream fs = new BufferedInputStream(memoryData.getInput());
        try {
            final AESCipherHelper helper = AESCipherHelper.getHelper();
            AESCipherHelper.CipherData cipherData = helper.decrypt(secureKey, fs);
            // A null result or a missing cipher fails with IOException instead of yielding
            // undecrypted data.
            if (cipherData != null && cipherData.cipher != null) {
                return new CipherInputStream(fs, cipherData.cipher);
            } else {
                throw new IOException("cipher error");
            }

        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public long length() {
        // Size is not supported for memory data; whatever NPDebug.shouldNotBeHere() returns is
        // thrown, so callers must not rely on length here.
        throw NPDebug.shouldNotBeHere();
    }
}
