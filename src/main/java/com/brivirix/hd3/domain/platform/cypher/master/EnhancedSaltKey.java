/*
 * Derives and caches a password-based SecretKey whose salt is a random value kept in the system
 * key chain. On the first getKey, getSaltKey reads the stored salt text. If that text is empty, it
 * generates random bytes, Base64-encodes them and stores the result before use. The derived key is
 * cached in mCacheKey, so later calls skip both the key chain read and the derivation. Both
 * methods lock the instance, so concurrent first calls derive only once.
 */
package com.brivirix.hd3.domain.platform.cypher.master;

import android.text.TextUtils;
import android.util.Base64;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.CryptoKeyGenerator;
import com.brivirix.hd3.domain.platform.cypher.IEncryptedSecurity;
import com.securepreferences.NxCryptoException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

class EnhancedSaltKey {
    private final FileManager fileManager;
    private final char[] password;
    private final IEncryptedSecurity systemKeyChain;
    /**
     * Set only after a successful derivation. It stays null when the salt read or the derivation
     * fails, so the next getKey retries from the start.
     */
    private SecretKey mCacheKey;

    EnhancedSaltKey(FileManager fileManager, IEncryptedSecurity systemKeyChain, char[] password) {
        this.fileManager = fileManager;
        this.password = password;
        this.systemKeyChain = systemKeyChain;
    }

    private String generateSalt() throws NxCryptoException {
        try {
            byte[] rowData = CryptoKeyGenerator.generateKeyValue();
            // The URL-safe alphabet with no padding and no wrapping keeps the stored salt on a
            // single line, with no '=', '+' or '/'.
            return Base64.encodeToString(rowData, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            throw new NxCryptoException(e);
        }
    }

    public synchronized SecretKey getKey() throws NxCryptoException {
        if (mCacheKey != null) {
            return mCacheKey;
        }

        // A key chain failure here propagates as NxCryptoException before mCacheKey is touched.
        byte[] salt = getSaltKey();
        try {
            mCacheKey = CryptoKeyGenerator.generatePBEKey(password, salt);
        } catch (Exception e) {
            // A failed derivation is reported to callers as an exception.
            throw new NxCryptoException(e);
        }

        return mCacheKey;
    }

    /**
     * Throws if the key chain read fails. The bytes used are the UTF-8 of the stored Base64
     * text, not the decoded random bytes.
     */
    private synchronized byte[] getSaltKey() throws NxCryptoException {
        String saltKey = null;
        try {
            saltKey = NineMasterKey.getEnhancedSaltKey(systemKeyChain);
        } catch (InvalidKeyException e) {
            throw new NxCryptoException(e);
        }

        if (!TextUtils.isEmpty(saltKey)) {
            return returnSaltKey(saltKey);
        } else {
            // random generation new salt key.
            saltKey = generateSalt();
            NineMasterKey.setEnhancedSaltKey(systemKeyChain, saltKey);
        }
        return returnSaltKey(saltKey);
    }

    private byte[] returnSaltKey(String saltKey) {

        try {
            return saltKey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
