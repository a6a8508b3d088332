/*
 * Holds a single AES key, generated when the singleton is first requested, and hands it to the
 * secure file and memory wrappers it creates. Anything written through one of them is read back
 * with this same instance's key. It also wraps arbitrary streams with that key and encrypts or
 * decrypts strings through AESCipherHelper, and it keeps the key only in this in-memory instance.
 */
package com.brivirix.hd3.domain.platform.cypher.file;

import com.brivirix.hd3.domain.platform.MemoryFileData;
import com.brivirix.hd3.domain.platform.cypher.AESCipherHelper;
import com.brivirix.hd3.domain.platform.cypher.CryptoKeyGenerator;
import com.securepreferences.NxCryptoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates files and streams encrypted with a key generated once per process.
 */
public class ShortLifeFileFactory {
    private static final String AES_KEY_ALG = "AES";

    private SecretKeySpec secureKey;

    /**
     * Holder idiom: the instance, and with it the key, is created the first time get() touches
     * Factory, and class initialisation guarantees that happens once.
     */
    private static class Factory {
        static ShortLifeFileFactory sInstance = new ShortLifeFileFactory();
    }

    private ShortLifeFileFactory() {
        try {
            byte[] aesKey = CryptoKeyGenerator.generateKeyValue();
            this.secureKey = new SecretKeySpec(aesKey, AES_KEY_ALG);
        } catch (Exception e) {
            // A key failure becomes an unchecked exception during class initialisation, so the
            // first get() fails with an initialisation error instead of returning a keyless
            // factory.
            throw new RuntimeException("One Time Key Failed", e);
        }
    }

    /**
     * A file encrypted with the per-process key
     * @param file file
     * throws if the key is not available
     */
    public IFile newFile(File file) {
        if (!validate()) {
            throw new RuntimeException("No validate");
        }

        // Each call returns a new wrapper, and every wrapper shares the one factory key.
        return new ShortLifeSecureFile(file, secureKey);
    }

    /**
     * Encrypt data in memory
     * @param input memory data
     */
    public IFile newMemory(MemoryFileData input) {
        // The returned wrapper reads and writes memoryData through the factory key.
        return new ShortLifeSecureMemoryFile(input, secureKey);
    }

    public IFile newFile(File parent, String child) {
        return newFile(new File(parent, child));
    }

    public IFile newPlainFile(File plain) {
        return new ShortLifeFile(plain);
    }

    public BufferedOutputStream newSecureStream(final OutputStream outputStream) throws IOException, GeneralSecurityException, NxCryptoException {
        if (!validate()) {
            throw new IOException();
        }

        final AESCipherHelper helper = AESCipherHelper.getHelper();
        // The caller's stream is buffered before the helper layers encryption on it, then buffered
        // again for the caller.
        return new BufferedOutputStream(helper.encrypt(secureKey, new BufferedOutputStream(outputStream)));
    }

    public BufferedInputStream newSecureStream(final InputStream is) throws IOException, GeneralSecurityException {
        if (!validate()) {
            throw new IOException();
        }

        // Reads back data produced by newSecureStream(OutputStream) with this same key.
        return new BufferedInputStream(createCipherInputStream(is));
    }

    /**
     * Reads the cipher header from the stream and returns a decrypting stream.
     * use {@link #newSecureStream(InputStream is)} to use a buffered version.
     */
    private InputStream createCipherInputStream(final InputStream is) throws IOException, GeneralSecurityException {
        FilterInputStream fs = new BufferedInputStream(is);
        try {
            final AESCipherHelper helper = AESCipherHelper.getHelper();
            AESCipherHelper.CipherData cipherData = helper.decrypt(secureKey, fs);
            // A null result or a missing cipher becomes an IOException rather than a stream of
            // undecrypted bytes.
            if (cipherData != null && cipherData.cipher != null) {
                // CipherInputStream reads from the same buffered fs the helper has just read from,
                // so decryption continues from that position.
                return new CipherInputStream(fs, cipherData.cipher);
            } else {
                throw new IOException("cipher error");
            }

        } catch (Exception e) {
            throw e;
        }
    }

    private boolean validate() {
        // The constructor either assigns the key or throws, so this returns true for any
        // constructed instance.
        return secureKey != null;
    }

    /**
     * A ShortLifeFileFactory is a singleton instance
     */
    public static ShortLifeFileFactory get() {
        return Factory.sInstance;
    }

    public String encrypt(String data) throws NxCryptoException {
        try {
            final AESCipherHelper helper = AESCipherHelper.getHelper();
            // getBytes uses the platform default charset, so text from decrypt must be decoded
            // with the same charset; any failure, including null data, becomes NxCryptoException.
            return helper.encrypt(secureKey, data.getBytes());
        } catch (Exception e) {
            throw new NxCryptoException(e);
        }
    }

    public byte[] decrypt(String base64Text) throws NxCryptoException {
        try {
            final AESCipherHelper helper = AESCipherHelper.getHelper();
            // The text is decoded with AESCipherHelper.decode before decryption, and the result is
            // raw bytes, not a String.
            return helper.decryptString(secureKey, AESCipherHelper.decode(base64Text));
        } catch (Exception e) {
            throw new NxCryptoException(e);
        }
    }
}
