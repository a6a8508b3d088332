/*
 * Builds key material: random 256-bit AES key bytes, AES keys derived from a passphrase with
 * PBKDF2, and a hex key string made by hashing the package name with a freshly generated random
 * salt. getCipherRandomKey calls getSalt, which calls generateKeyValue, so every call returns a
 * different string.
 */
package com.brivirix.hd3.domain.platform.cypher;

import android.util.Base64;

import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.utils.ByteUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import so.rework.app.desktop.BuildConfig;

public class CryptoKeyGenerator {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    private static final String PRIMARY_PBE_KEY_ALG = "PBKDF2WithHmacSHA1";

    /**
     * Number of PBKDF2 rounds; changing it changes every key derived from the same passphrase and
     * salt.
     */
    private static final int ITERATIONS = 2000;
    private static final String PREFIX = "ReWork";

    private static final int KEY_SIZE = 256;    /* 256 bits or 32 bytes */

    /**
     * Encodes 32 random bytes as URL-safe Base64 without padding, giving 43 characters; any
     * failure is turned into the exception from NPDebug.shouldNotBeHere().
     */
    private static String getSalt() {
        try {
            byte[] rowData = generateKeyValue();
            String serialNumber = Base64.encodeToString(rowData, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return serialNumber;
        } catch (Exception e) {
            e.printStackTrace();
            throw NPDebug.shouldNotBeHere();
        }
    }

    /**
     * Uses the AES KeyGenerator only as a source of 256 random bits and returns the raw 32 key
     * bytes.
     */
    public static byte[] generateKeyValue() throws NoSuchAlgorithmException {
        // Generate a 256-bit key
        SecureRandom random = new SecureRandom();
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(KEY_SIZE, random);
        return keyGenerator.generateKey().getEncoded();
    }

    /**
     * PBKDF2 with HMAC-SHA1 produces 256 bits, which are rewrapped as an "AES" key spec so they
     * can initialise AES ciphers.
     */
    public static SecretKey generatePBEKey(char[] passphraseOrPin, byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(PRIMARY_PBE_KEY_ALG);
        final KeySpec keySpec = new PBEKeySpec(passphraseOrPin, salt, ITERATIONS, KEY_SIZE);
        final SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
        // Transforming the password based key into a AES key
        return new SecretKeySpec(secretKey.getEncoded(), "AES");
    }

    public static String getCipherRandomKey() {
        String salt = getSalt();
        return getHexHash(BuildConfig.PACKAGE_NAME, salt, -1);
    }

    /**
     * Result is the fixed prefix followed by the SHA-256 of password then salt as 64 uppercase hex
     * digits; a positive len cuts the whole string, prefix included, so len 10 keeps the prefix
     * and four hex digits, while -1 keeps all.
     */
    private static String getHexHash(final String password, final String salt, int len) {
        StringBuilder sb = new StringBuilder();
        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException impossible) {
            return null;
        }
        sha.update(ByteUtils.encode(UTF_8, password));
        sha.update(ByteUtils.encode(UTF_8, salt));
        byte[] tmp = sha.digest();
        sb.append(PREFIX);
        for (byte b : tmp) {
            sb.append(String.format("%02X", b));
        }

        String hexData = sb.toString();
        if (len > 0 && hexData.length() > len) {
            return hexData.substring(0, len);
        }
        return hexData;
    }
}
