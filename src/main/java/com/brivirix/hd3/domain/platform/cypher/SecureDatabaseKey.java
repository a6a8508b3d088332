/*
 * Derives a database key from the password and a random serial number kept in EncryptRepository,
 * and holds it only encrypted through ShortLifeFileFactory. get caches one instance per password,
 * and getKey decrypts the stored value each time it is asked for.
 */
package com.brivirix.hd3.domain.platform.cypher;

import android.text.TextUtils;
import android.util.Base64;

import com.brivirix.hd3.domain.platform.cypher.file.ShortLifeFileFactory;
import com.brivirix.hd3.domain.repository.EncryptRepository;
import com.brivirix.hd3.domain.utils.ByteUtils;
import com.securepreferences.NxCryptoException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecureDatabaseKey {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    private static final String PREFIX = "ReWork";
    private final String mKey;

    /**
     * The cached instance and the unsalted hash of the password it was built from; get rebuilds
     * the instance whenever that hash changes.
     */
    private static SecureDatabaseKey sMasterKey;
    private static String sPasswordHash;

    private SecureDatabaseKey(EncryptRepository encryptRepo, String password) throws NxCryptoException {
        String randomValue = getRandomValue(encryptRepo);
        mKey = ShortLifeFileFactory.get().encrypt(getHexHash(password, randomValue, -1));
    }

    /**
     * Returns the stored serial number when there is one; otherwise creates 32 random bytes,
     * encodes them as 43 URL-safe Base64 characters and saves them, so later keys for the same
     * password come out the same.
     */
    private String getRandomValue(EncryptRepository encryptRepo) throws NxCryptoException {
        String randomValue = encryptRepo.getSerialNumber();
        if (!TextUtils.isEmpty(randomValue)) {
            return randomValue;
        } else {
            try {
                byte[] rowData = CryptoKeyGenerator.generateKeyValue();
                randomValue = Base64.encodeToString(rowData, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NxCryptoException(e);
            }
        }
        encryptRepo.setSerialNumber(randomValue);
        return randomValue;
    }

    public static SecureDatabaseKey get(EncryptRepository encryptRepo, String password) throws NxCryptoException {
        // The empty salt makes this a plain hash of the password, used only to spot a change of
        // password between calls.
        String passwordHash = getHexHash(password, "", -1);
        if (sMasterKey == null || !TextUtils.equals(sPasswordHash, passwordHash)) {
            sMasterKey = new SecureDatabaseKey(encryptRepo, password);
            sPasswordHash = passwordHash;
        }
        return sMasterKey;
    }

    public String getKey() throws NxCryptoException {
        return new String(ShortLifeFileFactory.get().decrypt(mKey));
    }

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

        // A positive len cuts the result, prefix included, to that many characters; the
        // constructor and get both pass -1, so the full string is kept.
        if (len > 0 && sb.length() > len) {
            return sb.substring(0, len);
        }
        return sb.toString();
    }
}
