/*
 * Wraps AES encryption of byte arrays and streams in a self-describing format: a twelve-byte
 * version marker, a sixteen-byte IV, then the ciphertext. Encryption always writes the GCM marker,
 * while decryption reads the marker to pick GCM, CBC, or a plain "AES" cipher for data with no
 * recognised marker. The decrypt overloads only build an initialised Cipher inside CipherData
 * along with how many header bytes to skip; decryptString, or a caller's own doFinal or
 * CipherInputStream, then runs it. Stream methods use mark/reset so that unrecognised data is
 * rewound before it is decrypted from its first byte.
 */
package com.brivirix.hd3.domain.platform.cypher;

import android.util.Base64;

import com.brivirix.hd3.domain.platform.cypher.master.ISecureMasterKey;
import com.securepreferences.NxCryptoException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;

public class AESCipherHelper {
    private static final String TAG = "AESHelper";

    /**
     * Used as a byte length, so sixteen bytes gives a 128-bit AES key.
     */
    public static final int DATA_KEY_LENGTH = 16;
    /**
     * Sixteen bytes are used both for the IV length and, times eight, for the 128-bit GCM tag
     * length.
     */
    public static final int GCM_TAG_LENGTH = 16;

    /**
     * Length of the marker that getVersion and getCbcVersion return and that every non-legacy blob
     * starts with.
     */
    private static final int KEY_VERSION_BLOB_LENGTH = 12;

    private static final String OLD_AES_KEY_ALG = "AES";

    private static final String CIPHER_ALGORITHM_CBC = "AES/CBC/PKCS5Padding";
    private static final String CIPHER_ALGORITHM_GCM = "AES/GCM/NoPadding";

    /**
     * Shared source of the fresh random IV drawn for every encryption.
     */
    private final SecureRandom mRandom;

    protected AESCipherHelper() {
        mRandom = new SecureRandom();
    }

    private static final Object LOCK = new Object();
    private static AESCipherHelper sHelper;
    /**
     * Creates the single instance lazily inside LOCK on first call and returns that same instance
     * on every later call.
     */
    public static AESCipherHelper getHelper() {
        synchronized (LOCK) {
            if (sHelper == null) {
                sHelper = new AESCipherHelper();
            }
        }

        return sHelper;
    }

    /**
     * 평문을 암호화 한다.
     */
    public String encrypt(SecretKey masterKey, final byte[] clearTextBlob)
            throws GeneralSecurityException, IOException {

        // Null or empty input gives an empty string, so no header is written for it.
        if (clearTextBlob == null || clearTextBlob.length == 0) {
            return "";
        }

        byte[] blobVersion = getVersion();
        // A new random IV for every call keeps two encryptions of the same plaintext with the same
        // key from producing the same output.
        byte[] iv = new byte[GCM_TAG_LENGTH];
        mRandom.nextBytes(iv);

        final AlgorithmParameterSpec ivSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
        final Cipher c = Cipher.getInstance(CIPHER_ALGORITHM_GCM);
        c.init(Cipher.ENCRYPT_MODE, masterKey, ivSpec);
        // GCM appends its sixteen-byte tag to the ciphertext, so encrypted is sixteen bytes longer
        // than the input.
        byte[] encrypted = c.doFinal(clearTextBlob);

        // Layout is marker, IV, ciphertext and tag: a 5-byte input gives 12 + 16 + 5 + 16 = 49
        // bytes, which encode turns into 66 Base64 characters without padding.
        byte[] blobVerAndIVEncryptedData = new byte[blobVersion.length + iv.length + encrypted.length];
        System.arraycopy(blobVersion, 0, blobVerAndIVEncryptedData, 0, blobVersion.length);
        System.arraycopy(iv, 0, blobVerAndIVEncryptedData, blobVersion.length, iv.length);
        System.arraycopy(encrypted, 0, blobVerAndIVEncryptedData, blobVersion.length + iv.length,
                encrypted.length);
        return encode(blobVerAndIVEncryptedData);
    }

    /**
     * Writes the marker and IV straight to outputStream and returns a stream that encrypts
     * everything written after them; the GCM tag is only emitted when the returned
     * CipherOutputStream is closed.
     */
    public CipherOutputStream encrypt(SecretKey masterKey, final OutputStream outputStream)
            throws GeneralSecurityException, IOException, NxCryptoException {

        if (outputStream == null) {
            return null;
        }

        byte[] blobVersion = getVersion();
        byte[] iv = new byte[GCM_TAG_LENGTH];
        mRandom.nextBytes(iv);

        final AlgorithmParameterSpec ivSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
        final Cipher c = Cipher.getInstance(CIPHER_ALGORITHM_GCM);
        c.init(Cipher.ENCRYPT_MODE, masterKey, ivSpec);

        byte[] blobVerAndIV = new byte[blobVersion.length + iv.length];
        System.arraycopy(blobVersion, 0, blobVerAndIV, 0, blobVersion.length);
        System.arraycopy(iv, 0, blobVerAndIV, blobVersion.length, iv.length);
        outputStream.write(blobVerAndIV);
        return new CipherOutputStream(outputStream, c);
    }

    /**
     * Reads the 28-byte header from the stream; on success the stream is left just past it and the
     * IV is returned with the cipher mode, otherwise the stream is rewound to the mark and null is
     * returned.
     */
    public Pair<byte[], CipherType> extractIvParam(FilterInputStream stream) {
        boolean makeReset = true;
        // The mark limit covers exactly the header, so reset still works after the read below.
        stream.mark(KEY_VERSION_BLOB_LENGTH + GCM_TAG_LENGTH);

        try {
            byte[] bytes = new byte[KEY_VERSION_BLOB_LENGTH + GCM_TAG_LENGTH];
            int ret = stream.read(bytes);
            if (ret <= 0) {
                return null;
            }
            byte[] keyVersion = getKeyVersion(bytes);
            // A missing or unknown marker means legacy data with no header, so the bytes read must
            // be given back through the reset in finally.
            if (isOldVersion(keyVersion)) {
                return null;
            }
            final CipherType cipherType;
            if (isCbcVersion(keyVersion)) {
                cipherType = CipherType.CBC;
            } else {
                cipherType = CipherType.GCM;
            }

            // Cleared only on success, so the header stays consumed and the cipher reads from the
            // first ciphertext byte.
            makeReset = false;
            return new Pair<>(getIvParam(bytes), cipherType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (makeReset) {
                try {
                    stream.reset();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * A recognised header yields a CBC or GCM cipher; anything else, including a failed header
     * read, falls back to the legacy cipher with offset zero, reading the stream from its start.
     */
    public CipherData decrypt(SecretKey secretKey, final FilterInputStream inputStream)
            throws GeneralSecurityException {
        if (inputStream == null) {
            return null;
        }
        Pair<byte[], CipherType> result = extractIvParam(inputStream);
        byte[] ivParam = result != null ? result.getFirst() : null;
        CipherData cipherData;
        if (ivParam != null && ivParam.length != 0) {
            if (result.getSecond() == CipherType.CBC) {
                cipherData = decryptCbcBlock(secretKey, new IvParameterSpec(ivParam));
            } else {
                cipherData = decryptGcmBlock(secretKey, new GCMParameterSpec(GCM_TAG_LENGTH * 8, ivParam));
            }
        } else {
            cipherData = decryptEcbBlock(secretKey);
        }

        return cipherData;
    }

    /**
     * Same choice of cipher as the stream decrypt above, then wraps the same stream so reads
     * return plaintext; because the header was already consumed or rewound, the returned stream
     * starts at the right byte.
     */
    public InputStream decryptStream(SecretKey secretKey, final FilterInputStream inputStream)
            throws GeneralSecurityException {

        if (inputStream == null) {
            return null;
        }

        Pair<byte[], CipherType> result = extractIvParam(inputStream);
        byte[] ivParam = result != null ? result.getFirst() : null;
        CipherData cipherData;
        if (ivParam != null && ivParam.length != 0) {
            if (result.getSecond() == CipherType.CBC) {
                cipherData = decryptCbcBlock(secretKey, new IvParameterSpec(ivParam));
            } else {
                cipherData = decryptGcmBlock(secretKey, new GCMParameterSpec(GCM_TAG_LENGTH * 8, ivParam));
            }

        } else {
            cipherData = decryptEcbBlock(secretKey);
        }

        if (cipherData == null || cipherData.cipher == null) {
            return null;
        }

        return new CipherInputStream(inputStream, cipherData.cipher);
    }

    /**
     * Unlike the SecretKey overload, data without a recognised header is rejected rather than read
     * as legacy, and the key comes from masterKey.getKey() without a version argument.
     */
    public CipherData decrypt(ISecureMasterKey masterKey, final FilterInputStream inputStream)
            throws GeneralSecurityException, IOException, NxCryptoException {
        if (inputStream == null) {
            return null;
        }
        Pair<byte[], CipherType> result = extractIvParam(inputStream);
        byte[] ivParam = result != null ? result.getFirst() : null;
        if (ivParam != null && ivParam.length != 0) {
            if (result.getSecond() == CipherType.CBC) {
                return decryptCbcBlock(masterKey.getKey(), new IvParameterSpec(ivParam));
            } else {
                return decryptGcmBlock(masterKey.getKey(),
                        new GCMParameterSpec(GCM_TAG_LENGTH * 8, ivParam));
            }
        } else {
            throw new NxCryptoException("Unsupport iv params");
        }
    }

    /**
     * The marker picks both the key, through masterKey.getKey(keyVersion), and the cipher mode;
     * blobs shorter than the marker are rejected.
     */
    public CipherData decrypt(ISecureMasterKey masterKey, final byte[] encryptedBlob)
            throws GeneralSecurityException, IOException, NxCryptoException {

        if (encryptedBlob == null || encryptedBlob.length == 0) {
            return null;
        }

        int len = encryptedBlob.length;
        if (len < KEY_VERSION_BLOB_LENGTH) {
            throw new NxCryptoException("Invalid length");
        }

        byte[] keyVersion = getKeyVersion(encryptedBlob);
        SecretKey secretKey = masterKey.getKey(keyVersion);
        if (isOldVersion(keyVersion)) {
            return decryptEcbBlock(secretKey);
        } else {
            if (isCbcVersion(keyVersion)) {
                return decryptCbcBlock(secretKey, new IvParameterSpec(getIvParam(encryptedBlob)));
            } else {
                return decryptGcmBlock(secretKey,
                        new GCMParameterSpec(GCM_TAG_LENGTH * 8, getIvParam(encryptedBlob)));
            }
        }
    }

    public CipherData decrypt(SecretKey secretKey, byte[] encryptedBlob)
            throws GeneralSecurityException, IOException, NxCryptoException {

        if (encryptedBlob == null || encryptedBlob.length == 0) {
            return null;
        }

        int len = encryptedBlob.length;
        if (len < KEY_VERSION_BLOB_LENGTH) {
            // Blobs too short to hold a marker can only be legacy data, so they go to the legacy
            // cipher instead of failing.
            return decryptEcbBlock(secretKey);
        }

        byte[] keyVersion = getKeyVersion(encryptedBlob);

        if (isOldVersion(keyVersion)) {
            return decryptEcbBlock(secretKey);
        } else {
            if (isCbcVersion(keyVersion)) {
                return decryptCbcBlock(secretKey, new IvParameterSpec(getIvParam(encryptedBlob)));
            } else {
                return decryptGcmBlock(secretKey,
                        new GCMParameterSpec(GCM_TAG_LENGTH * 8, getIvParam(encryptedBlob)));
            }
        }
    }

    private CipherData decryptCbcBlock(SecretKey secretKey, IvParameterSpec params)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, params);
        // The offset of 28 tells decryptInternal to drop the marker and IV before doFinal.
        return new CipherData(cipher, KEY_VERSION_BLOB_LENGTH + GCM_TAG_LENGTH);
    }

    private CipherData decryptGcmBlock(SecretKey secretKey, GCMParameterSpec params)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_GCM);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, params);
        return new CipherData(cipher, KEY_VERSION_BLOB_LENGTH + GCM_TAG_LENGTH);
    }

    /**
     * The bare "AES" transformation takes no IV, so nothing is skipped and the whole blob is
     * ciphertext.
     */
    private CipherData decryptEcbBlock(SecretKey secretKey)
            throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
            NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(OLD_AES_KEY_ALG);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return new CipherData(cipher, 0);
    }

    /**
     * Builds the cipher from the blob's header and then decrypts the bytes after the offset in one
     * pass; returns null for empty input or when decryption fails.
     */
    public byte[] decryptString(SecretKeySpec secureKey, byte[] cipherBytes)
            throws NxCryptoException, GeneralSecurityException, IOException {
        CipherData data = decrypt(secureKey, cipherBytes);
        return decryptInternal(data, cipherBytes);
    }

    private static byte[] decryptInternal(CipherData cipherData, byte[] encryptedBlob) {
        if (cipherData == null || cipherData.cipher == null) {
            return null;
        }
        // For a 49-byte GCM blob the offset of 28 leaves 21 bytes, the 5-byte ciphertext plus its
        // 16-byte tag.
        if (cipherData.offset > 0) {
            encryptedBlob = Arrays.copyOfRange(encryptedBlob, cipherData.offset, encryptedBlob.length);
        }
        try {
            byte[] original = cipherData.doFinal(encryptedBlob);
            return original;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs an initialised Cipher with the number of leading header bytes that must be removed
     * before the remaining bytes are passed to it.
     */
    public static class CipherData {
        public Cipher cipher;
        public int offset;

        public CipherData(Cipher cipher, int offset) {
            this.cipher = cipher;
            this.offset = offset;
        }

        public byte[] doFinal(byte[] encrypted)
                throws BadPaddingException, IllegalBlockSizeException {
            return cipher.doFinal(encrypted);
        }
    }

    /**
     * Copies the first twelve bytes; the caller must make sure the array is at least that long.
     */
    private static byte[] getKeyVersion(byte[] encryptedBlob) {
        byte[] keyVersion = new byte[KEY_VERSION_BLOB_LENGTH];
        System.arraycopy(encryptedBlob, 0, keyVersion, 0, KEY_VERSION_BLOB_LENGTH);
        return keyVersion;
    }

    /**
     * Copies the sixteen bytes that follow the marker.
     */
    private static byte[] getIvParam(byte[] encryptedBlob) {
        byte[] ivParam = new byte[GCM_TAG_LENGTH];
        System.arraycopy(encryptedBlob, KEY_VERSION_BLOB_LENGTH, ivParam, 0, GCM_TAG_LENGTH);
        return ivParam;
    }

    /**
     * Marker for the current GCM format; written by both encrypt methods.
     */
    private static byte[] getVersion() {
        return new byte[]{0x0, 'V', '2', '_', 'N', 'X', 'C', 'R', 'Y', 'P', 'T', 0x0};
    }

    /**
     * Marker for the CBC format, which is only ever read, never written, by this class.
     */
    private static byte[] getCbcVersion() {
        return new byte[]{0x0, 'V', '1', '_', 'N', 'X', 'C', 'R', 'Y', 'P', 'T', 0x0};
    }

    /**
     * True when the array is shorter than the marker or matches neither known marker, meaning the
     * data is treated as having no header.
     */
    public static boolean isOldVersion(byte[] bytes) {
        int total = bytes.length;
        if (total < KEY_VERSION_BLOB_LENGTH) {
            return true;
        }

        if (!Arrays.equals(bytes, getCbcVersion()) && !Arrays.equals(bytes, getVersion())) {
            return true;
        }

        return false;
    }

    public static boolean isCbcVersion(byte[] bytes) {
        int total = bytes.length;
        if (total < KEY_VERSION_BLOB_LENGTH) {
            return true;
        }
        return Arrays.equals(bytes, getCbcVersion());
    }

    /**
     * Only the GCM marker counts as current here: when it matches, it stays consumed and false is
     * returned, otherwise the stream is rewound and true is returned.
     */
    public static boolean isOldVersion(FilterInputStream stream) {
        boolean makeReset = true;
        stream.mark(KEY_VERSION_BLOB_LENGTH);

        try {
            byte[] bytes = new byte[KEY_VERSION_BLOB_LENGTH];
            stream.read(bytes);
            if (Arrays.equals(bytes, getVersion())) {
                makeReset = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (makeReset) {
                try {
                    stream.reset();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return true;
    }

    /**
     * No padding and no line breaks; decode must use the same flags to read these strings back.
     */
    public static String encode(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static byte[] decode(String input) {
        return Base64.decode(input, Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
