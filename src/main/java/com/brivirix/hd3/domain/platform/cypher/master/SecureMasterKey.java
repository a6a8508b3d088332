/*
 * Derives one process-wide SecretKey from the password and a stored key blob, and manages how that
 * blob is wrapped in storage. loadKey reads the blob and its type through NineMasterKey. A type 2
 * blob is unwrapped with the AES key from EnhancedSaltKey, and a type 1 blob with the password
 * plus the PIN hash kept in the system keychain. A null or empty blob is replaced by a new random
 * one, which is wrapped and stored. getKey passes the raw blob and the password to
 * CryptoKeyGenerator.generatePBEKey and caches the result, and setupPinLock rewraps the raw blob
 * as type 1 or 2 depending on whether a PIN is given.
 */
package com.brivirix.hd3.domain.platform.cypher.master;

import android.text.TextUtils;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.AESCipherHelper;
import com.brivirix.hd3.domain.platform.cypher.CryptoKeyGenerator;
import com.brivirix.hd3.domain.platform.cypher.IEncryptedSecurity;
import com.securepreferences.NxCryptoException;

import de.lorsatec.android.securestoragelibrary.SecurePrefs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

class SecureMasterKey implements ISecureMasterKey {
    /**
     * Holds the caller's array itself, not a copy; it is the PBE password in getKey and also wraps
     * and unwraps type 1 blobs.
     */
    private final char[] mPassword;
    private final FileManager mFileManager;
    private final IEncryptedSecurity mSystemKeyChain;
    /**
     * Singleton slot filled by the first static getKey call and guarded by that synchronized
     * method's class lock.
     */
    private static SecureMasterKey sSecretKey;
    private final EnhancedSaltKey mSaltKey;
    /**
     * Cached derived key; it is assigned only in getKey() and never cleared here, so later calls
     * skip storage entirely.
     */
    private SecretKey mKey;

    private SecureMasterKey(FileManager fileManager, IEncryptedSecurity systemKeyChain, char[] password) {
        mFileManager = fileManager;
        mSystemKeyChain = systemKeyChain;
        mPassword = password;
        mSaltKey = new EnhancedSaltKey(fileManager, mSystemKeyChain, password);
    }

    /**
     * The arguments are used only on the first call; later calls get the existing instance even if
     * they pass a different file manager, keychain or password.
     */
    public static synchronized SecureMasterKey getKey(FileManager fileManager,
                                                      IEncryptedSecurity systemKeyChain,
                                                      char[] password) {
        if (sSecretKey == null) {
            sSecretKey = new SecureMasterKey(fileManager, systemKeyChain, password);
        }
        return sSecretKey;
    }

    /**
     * Forces storage to be read and the key to be derived up front; whatever getKey throws
     * propagates unchanged.
     */
    public void init() throws NxCryptoException {
        try {
            getKey();
        } catch (Exception e) {
            throw e;
        }
    }

    private synchronized SecretKey getSecretKey() throws NxCryptoException {
        return mSaltKey.getKey();
    }

    /**
     * Returns the raw blob on both paths: a stored one is unwrapped, and a new one is returned as
     * created once saveKey has stored its wrapped form.
     */
    public synchronized byte[] loadKey() throws NxCryptoException {
        final SecurePrefs secure = SecurePrefs.createPrefsV2(mFileManager);
        secure.reset();

        byte[] blob = NineMasterKey.getSecureKey(mFileManager);
        int type = NineMasterKey.getSecureType(mFileManager);
        // A zero-length stored blob counts as missing and is replaced. The new one is wrapped with
        // the type already read from storage.
        if (blob != null && blob.length != 0) {
            try {
                // Unchecked failures during unwrapping are rethrown as NxCryptoException with the
                // same message; a checked NxCryptoException passes through as is.
                blob = loadKey(blob, type);
            } catch (RuntimeException e) {
                e.printStackTrace();
                final String message = e.getMessage();
                throw new NxCryptoException(message);
            }

        } else {
            byte[] key = createRandomKey();
            blob = saveKey(key, type);
        }
        return blob;
    }

    @Override
    public synchronized SecretKey getKey() throws NxCryptoException {
        if (mKey != null) {
            return mKey;
        }

        byte[] blob = loadKey();
        try {
            mKey = CryptoKeyGenerator.generatePBEKey(mPassword, blob);
            return mKey;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NxCryptoException(e);
        }
    }

    @Override
    public SecretKey getKey(byte[] keyVersion) throws NxCryptoException {
        return getKey();
    }

    // type 2: stored key protected by the salt key, type 1: protected by the PIN hash
    private synchronized byte[] loadKey(byte[] blob, int type) throws NxCryptoException {
        if (type == 2) {
            final SecretKey key = getSecretKey();
            // Can yield null rather than throw, because decrypt returns null for a null salt key
            // or for a security or I/O failure in the helper.
            blob = SecureMasterKey.decrypt(blob, key);
        } else if (type == 1) {
            // A null or empty hash stops type 1 unwrapping with NxCryptoException.
            String serialSHA256 = NineMasterKey.getPinSha256(mSystemKeyChain, null);
            if (TextUtils.isEmpty(serialSHA256)) {
                throw new NxCryptoException("SerialNumber not ready");
            }

            blob = NineMasterKey.decrypt(mPassword, serialSHA256, blob);
        } else {
            throw new NxCryptoException("Should not be here");
        }
        return blob;
    }

    /**
     * Same unwrapping as loadKey(byte[], int), except that the caller supplies the type 1 PIN hash
     * instead of it being read from the keychain.
     */
    public synchronized byte[] getKey(byte[] blob, int type, String serialSHA256) throws NxCryptoException {
        if (type == 2) {
            final SecretKey key = getSecretKey();
            blob = SecureMasterKey.decrypt(blob, key);
        } else if (type == 1) {
            if (TextUtils.isEmpty(serialSHA256)) {
                throw new NxCryptoException("SerialNumber not ready");
            }
            blob = NineMasterKey.decrypt(mPassword, serialSHA256, blob);
        } else {
            throw new NxCryptoException("Should not be here");
        }
        return blob;
    }

    /**
     * Derives a PBE key for an arbitrary blob without touching mKey, and returns null instead of
     * throwing when derivation fails.
     */
    synchronized SecretKey getSecretKey(byte[] blob) {
        try {
            return CryptoKeyGenerator.generatePBEKey(mPassword, blob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the wrapped form together with its type, then returns the unchanged raw blob so
     * callers can keep using it.
     */
    public synchronized byte[] saveKey(byte[] blob, int type) throws NxCryptoException {
        if (type == 2) {
            final SecretKey key = getSecretKey();
            String cipherMessage = SecureMasterKey.encrypt(blob, key);
            // encrypt returns null both for a missing salt key and for a cipher failure, so both
            // end up as this one error.
            if (cipherMessage == null) {
                throw new NxCryptoException("Encrypt failed");
            }
            NineMasterKey.setSecureKey(mFileManager, cipherMessage, type);
        } else if (type == 1) {
            String serialSHA256 = NineMasterKey.getPinSha256(mSystemKeyChain, null);
            if (TextUtils.isEmpty(serialSHA256)) {
                throw new NxCryptoException("SerialNumber not ready");
            }

            String cipherMessage = NineMasterKey.encrypt(mPassword, serialSHA256, blob);
            NineMasterKey.setSecureKey(mFileManager, cipherMessage, type);
        } else {
            throw new NxCryptoException("Should not be here");
        }

        return blob;
    }

    /**
     * Returns the helper's ciphertext string, or null when the key is null or the helper throws a
     * GeneralSecurityException or IOException.
     */
    public static String encrypt(byte[] blob, SecretKey masterKey) {
        if (masterKey == null) {
            return null;
        }

        try {
            AESCipherHelper helper = AESCipherHelper.getHelper();
            return helper.encrypt(masterKey, blob);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Security and I/O failures are only printed and leave cipherData null, so the result is null
     * instead of an exception; an NxCryptoException from the helper propagates.
     */
    public static byte[] decrypt(byte[] ciphertext, SecretKey masterKey) throws NxCryptoException {
        if (masterKey == null) {
            return null;
        }
        AESCipherHelper helper;
        AESCipherHelper.CipherData cipherData = null;
        try {
            helper = AESCipherHelper.getHelper();
            cipherData = helper.decrypt(masterKey, ciphertext);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NxCryptoException e) {
            throw e;
        }

        return decryptInternal(cipherData, ciphertext);
    }

    /**
     * Decodes the string with AESCipherHelper.decode first; a null key returns null before the
     * null-string check is reached.
     */
    public static byte[] decrypt(String ciphertext, SecretKey masterKey) throws NxCryptoException {
        if (masterKey == null) {
            return null;
        }

        if (ciphertext == null) {
            throw new NullPointerException("encrypted string is null");
        }

        byte[] input = AESCipherHelper.decode(ciphertext);
        AESCipherHelper helper;
        AESCipherHelper.CipherData cipherData = null;
        try {
            helper = AESCipherHelper.getHelper();
            cipherData = helper.decrypt(masterKey, input);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NxCryptoException e) {
            throw e;
        }

        return decryptInternal(cipherData, input);
    }

    /**
     * Hands the SecureMasterKey object itself to the helper instead of a SecretKey; otherwise it
     * matches the String and SecretKey overload.
     */
    public static byte[] decrypt(String ciphertext, SecureMasterKey masterKey) throws NxCryptoException {
        if (masterKey == null) {
            return null;
        }

        if (ciphertext == null) {
            throw new NullPointerException("encrypted string is null");
        }

        byte[] input = AESCipherHelper.decode(ciphertext);
        AESCipherHelper helper;
        AESCipherHelper.CipherData cipherData = null;
        try {
            helper = AESCipherHelper.getHelper();
            cipherData = helper.decrypt(masterKey, input);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NxCryptoException e) {
            throw e;
        }

        byte[] data = decryptInternal(cipherData, input);

        return data;
    }

    /**
     * Null cipherData or cipher gives null. With a positive offset only the bytes after it reach
     * doFinal: a 48-byte input with offset 16 passes input[16..47], 32 bytes. Block-size and
     * padding errors become NxCryptoException.
     */
    private static byte[] decryptInternal(AESCipherHelper.CipherData cipherData, byte[] input) throws NxCryptoException {
        if (cipherData == null || cipherData.cipher == null) {
            return null;
        }

        byte[] newInput = input;
        if (cipherData.offset > 0) {
            newInput = Arrays.copyOfRange(input, cipherData.offset, input.length);
        }

        try {
            return cipherData.doFinal(newInput);
        } catch (IllegalBlockSizeException e) {
            throw new NxCryptoException(e);
        } catch (BadPaddingException e) {
            throw new NxCryptoException(e);
        }
    }

    /**
     * The random key string becomes bytes in the platform default charset; a null or empty string
     * fails here instead of giving an empty key.
     */
    private byte[] createRandomKey() throws NxCryptoException {
        String key = CryptoKeyGenerator.getCipherRandomKey();
        if (TextUtils.isEmpty(key)) {
            throw new NxCryptoException("RandomKey failed");
        }

        return key.getBytes();
    }

    /**
     * An existing blob keeps its raw bytes, so the derived key stays the same and only the
     * wrapping changes. A new random blob is created only when the stored one is null, whereas
     * loadKey also treats an empty blob as missing.
     */
    synchronized void setupPinLock(String pinPwd) throws NxCryptoException {
        byte[] blob = NineMasterKey.getSecureKey(mFileManager);
        int type = NineMasterKey.getSecureType(mFileManager);
        if (blob == null) {
            blob = createRandomKey();
        } else {
            // Unwrapping has to use the old type and the old PIN hash, so it must run before
            // setPinSha256 replaces the hash.
            blob = loadKey(blob, type);
            if (blob == null) {
                throw new NxCryptoException("Decrypt failed");
            }
        }

        if (!TextUtils.isEmpty(pinPwd)) {
            type = 1;
            String salt = NineMasterKey.makePinSalt(pinPwd);
            // The new PIN salt is stored before saveKey because the type 1 branch of saveKey reads
            // it back from the keychain.
            NineMasterKey.setPinSha256(mSystemKeyChain, salt);
        } else {
            type = 2;
            NineMasterKey.setPinSha256(mSystemKeyChain, "");
        }

        saveKey(blob, type);
    }
}
