package com.brivirix.nfm;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.securepreferences.NxCryptoException;

import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

/**
 * Crypto entry point for streams, strings, the database key and PIN locking. Every operation
 * except isDummy is left to subclasses.
 */
public abstract class NFMCypher {
    public static final String OLD_KEY = "old_key";
    public static final String NEW_KEY = "new_key";
    public static final String KEY_TYPE = "key_type";


    public abstract void resetDatabaseKey();

    public abstract long encrypted(InputStream in, OutputStream out) throws NxCryptoException;

    /**
     * Decryption takes a FilterInputStream, while encrypted accepts any InputStream.
     */
    public abstract void decrypted(FilterInputStream in, OutputStream out) throws NxCryptoException;

    /**
     * Encrypt bytes into a text presentation.
     *
     * @param value plain bytes.
     * @return encrypted text.
     */
    public abstract String encrypt(byte[] value) throws NxCryptoException;

    /**
     * Decrypt string.
     *
     * @param value encrypted text.
     * @return original value.
     */
    public abstract byte[] decrypt(String value) throws NxCryptoException;

    /**
     * Get the encryption key.
     */
    public abstract byte[] loadKey() throws NxCryptoException;

    /**
     * Check the key status
     */
    public abstract boolean hasActiveEncryptionKey();

    /**
     * Create a cipher outputstream.
     */
    public abstract OutputStream createCipherOutputStream(OutputStream out) throws NxCryptoException;

    /**
     * Return true for inaccessible because of PIN lock.
     */
    public abstract boolean isEncryptionLock();

    /**
     * Setup the PIN security code.
     */
    public abstract void setupPinLock(String pinCode) throws NxCryptoException;

    /**
     * Check the PIN code.
     */
    public abstract boolean validate(final FileManager fileManager, final String key, final String pinCode) throws NxCryptoException;

    /**
     * Check the file is PIN code encrypted.
     */
    public abstract boolean isPinBasedEncrypt(String filePath);

    /**
     * Initialize.
     */
    public abstract void init() throws NxCryptoException;

    /**
     * create cipherstream
     */
    public abstract InputStream createCipherInputStream(FilterInputStream in) throws NxCryptoException;

    public abstract long getFileSize(File file);

    public abstract boolean checkAccount();

    /**
     * Check the file is PIN code encrypted.
     */
    public abstract boolean isPinBasedEncrypt(File file);

    /**
     * The database key is handed out as a SecureString, not a plain String.
     */
    public abstract SecureString getDatabaseKey();

    /**
     * This is the only method with a body. It returns false unless a subclass overrides it.
     */
    public boolean isDummy() { return false; }

    public abstract void keyRecoveryIfNeed();

    public abstract boolean isValidKey();

    public abstract boolean recoveryKey();

    /**
     * The result may be null, so callers must check it before use.
     */
    @Nullable
    public abstract String decryptString(String data) throws NxCryptoException;
}
