/*
 * Implements the NFMCypher operations on top of a SecureMasterKey: string encryption, AES cipher
 * streams over files, PIN validation and lock setup, and key recovery. Static helpers keep two
 * kinds of persistent state. The key chain holds salt text under KeyType.Salt and EnhancedSalt,
 * and a SecurePrefs bundle holds the wrapped key (NEW_KEY) and its mode (KEY_TYPE). validate reads
 * the bundle, unwraps the key with the salt from makePinSalt, and checks that the PIN-encrypted
 * data decrypts to the PIN. On a match it records that salt, which hasActiveEncryptionKey later
 * checks. Several instance methods rethrow NxCryptoException but turn other failures into null, -1
 * or false.
 */
package com.brivirix.hd3.domain.platform.cypher.master;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.AESCipherHelper;
import com.brivirix.hd3.domain.platform.cypher.CryptoKeyGenerator;
import com.brivirix.hd3.domain.platform.cypher.IEncryptedSecurity;
import com.brivirix.hd3.domain.platform.cypher.SecureDatabaseKey;
import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.brivirix.hd3.domain.platform.cypher.SecureStringKt;
import com.brivirix.hd3.domain.repository.EncryptRepository;
import com.brivirix.hd3.domain.utils.ByteUtils;
import com.brivirix.nfm.NFMCypher;
import com.securepreferences.NxCryptoException;

import de.lorsatec.android.securestoragelibrary.SecurePrefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

import org.apache.commons.io.IOUtils;

import so.rework.app.desktop.BuildConfig;

public class NineMasterKey extends NFMCypher {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    private static final String SALT_KEY = "salt";
    private static final String ENHANCED_MASTER_SALT_KEY = "enhanced_master_salt_1";
    public static final String NEW_KEY = "new_key";
    public static final String KEY_TYPE = "key_type";
    public static final int PIN_MODE = 1;
    public static final int NX_ENHANCED_MASTER_MODE = 2;
    /**
     * getSecureType returns this mode (2) when no type is stored, and recoveryKey writes it back.
     */
    public static final int DEFAULT_MODE = NX_ENHANCED_MASTER_MODE;

    /**
     * Hashed ahead of every PIN in makePinSalt. Changing it changes every PIN salt, so salts
     * already stored in the key chain would no longer match.
     */
    private static final String MAGIC_CODE = "REWORK_0107_V2";

    private final SecureMasterKey mSecretKey;
    private final FileManager mFileManager;
    private final EncryptRepository mEncryptRepo;
    private final IEncryptedSecurity mSystemKeyChain;

    public NineMasterKey(
        EncryptRepository encryptRepo,
            FileManager fileManager,
            IEncryptedSecurity systemKeyChain,
            char[] password) {
        mFileManager = fileManager;
        mEncryptRepo = encryptRepo;
        mSystemKeyChain = systemKeyChain;
        // Built once per instance. Every encrypt, decrypt and stream method below works through
        // this object.
        mSecretKey = SecureMasterKey.getKey(fileManager, systemKeyChain, password);
    }

    @Override
    public String encrypt(byte[] data) throws NxCryptoException {
        return SecureMasterKey.encrypt(data, mSecretKey.getKey());
    }

    @Override
    public byte[] decrypt(String value) throws NxCryptoException {
        return SecureMasterKey.decrypt(value, mSecretKey);
    }

    @Override
    public InputStream createCipherInputStream(FilterInputStream inputStream) throws NxCryptoException {
        try {
            // The helper reads from the same stream that the CipherInputStream then wraps, so
            // decryption starts wherever the helper stopped reading.
            AESCipherHelper.CipherData cipherData = AESCipherHelper.getHelper().decrypt(mSecretKey, inputStream);
            if (cipherData == null || cipherData.cipher == null) {
                return null;
            }

            return new CipherInputStream(inputStream, cipherData.cipher);
        } catch (NxCryptoException e) {
            throw e;
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public OutputStream createCipherOutputStream(OutputStream output) throws NxCryptoException {
        try {
            // Callers must close the returned stream, because a CipherOutputStream writes its
            // final block only on close.
            return AESCipherHelper.getHelper().encrypt(mSecretKey.getKey(), output);
        } catch (NxCryptoException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void resetDatabaseKey() {
        // no thing
    }

    @Override
    public long encrypted(InputStream inputStream, OutputStream output) throws NxCryptoException {
        CipherOutputStream cipherOutputStream = null;
        long size = 0;
        try {
            cipherOutputStream = AESCipherHelper.getHelper().encrypt(mSecretKey.getKey(), output);
            // IOUtils.copy counts plaintext bytes read, not ciphertext written. It returns an int,
            // and -1 once more than Integer.MAX_VALUE bytes are copied, so a 3 GB input reports
            // -1.
            size = IOUtils.copy(inputStream, cipherOutputStream);
            cipherOutputStream.flush();
        } catch (NxCryptoException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            if (cipherOutputStream != null) {
                try {
                    cipherOutputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return size;
    }

    @Override
    public void decrypted(FilterInputStream fileInputStream, OutputStream outputStream) throws NxCryptoException {
        try {
            AESCipherHelper.CipherData cipherData = AESCipherHelper.getHelper().decrypt(mSecretKey, fileInputStream);
            // With no cipher the method returns without writing anything, but the finally block
            // still closes outputStream.
            if (cipherData == null || cipherData.cipher == null) {
                return;
            }

            CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream, cipherData.cipher);
            IOUtils.copyLarge(cipherInputStream, outputStream);
            outputStream.flush();
        } catch (NxCryptoException e) {
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // outputStream is closed even after a successful copy, so the caller cannot write to
            // it afterwards.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    @Override
    public long getFileSize(File f) {
        // A missing file returns -1, and so does any open, read or decryption failure caught
        // below.
        if (f.exists()) {
            InputStream input = null;
            try {
                // The size is found by decrypting the whole file and counting plaintext bytes, so
                // the cost grows with file length. If createCipherInputStream returns null, the
                // outer BufferedInputStream throws on its first read and the method returns -1.
                input = new BufferedInputStream(createCipherInputStream(new BufferedInputStream(new FileInputStream(f))));
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                long count = 0;
                int n = 0;
                while (-1 != (n = input.read(buffer))) {
                    count += n;
                }
                return count;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public boolean checkAccount() {
        // The check fails only when the key is locked, a password is in use and that password is
        // non-empty. Every other combination passes.
        if (isEncryptionLock() && mEncryptRepo.isPasswordUse() && !mEncryptRepo.isEmptyPassword()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean hasActiveEncryptionKey() {
        // A PIN salt stored by validate counts as an active key. Without one, any mode other than
        // PIN_MODE also counts, so false comes only from PIN mode with no stored salt.
        String serialNumber = mSystemKeyChain.getStringValueOrNull(IEncryptedSecurity.KeyType.Salt, null);
        if (!TextUtils.isEmpty(serialNumber)) {
            return true;
        }

        if (getSecureType(mFileManager) != PIN_MODE) {
            return true;
        }

        return false;
    }

    /**
     * An absent value comes back as "". A key chain failure is rethrown as InvalidKeyException,
     * which EnhancedSaltKey reports as NxCryptoException.
     */
    static synchronized String getEnhancedSaltKey(IEncryptedSecurity systemKeyChain) throws InvalidKeyException {
        try {
            // An absent entry is returned as "", which EnhancedSaltKey treats as a missing salt.
            return systemKeyChain.getStringValue(IEncryptedSecurity.KeyType.EnhancedSalt, "");
        } catch (NxCryptoException e) {
            e.printStackTrace();
            throw new InvalidKeyException(e);
        }
    }

    static synchronized void setEnhancedSaltKey(IEncryptedSecurity systemKeyChain, String saltKey) throws NxCryptoException {
        systemKeyChain.setStringValue(IEncryptedSecurity.KeyType.EnhancedSalt, saltKey);
    }

    static synchronized void setPinSha256(IEncryptedSecurity systemKeyChain, String serialNumber) {
        try {
            // Write failures are printed and swallowed, so validate still returns true when this
            // store fails.
            systemKeyChain.setStringValue(IEncryptedSecurity.KeyType.Salt, serialNumber);
        } catch (NxCryptoException e) {
            e.printStackTrace();
        }
    }

    static synchronized String getPinSha256(IEncryptedSecurity systemKeyChain, String defaultValue) {
        // Unlike getEnhancedSaltKey, this read uses the OrNull variant and declares no exception.
        return systemKeyChain.getStringValueOrNull(IEncryptedSecurity.KeyType.Salt, defaultValue);
    }

    static synchronized byte[] getSecureKey(FileManager fileManager) {
        // The prefs are created and loaded afresh on each call. A null bundle counts as empty, and
        // a missing NEW_KEY returns null, which validate turns into NxCryptoException.
        SecurePrefs prefs = SecurePrefs.createPrefsV2(fileManager);
        Bundle bundle = prefs.load();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String newKey = bundle.getString(NEW_KEY);
        if (newKey == null) {
            return null;
        }

        return AESCipherHelper.decode(newKey);
    }

    static synchronized int getSecureType(FileManager fileManager) {
        SecurePrefs prefs = SecurePrefs.createPrefsV2(fileManager);
        Bundle bundle = prefs.load();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String type = bundle.getString(KEY_TYPE);
        if (TextUtils.isEmpty(type)) {
            return DEFAULT_MODE;
        }
        // The stored text comes from setSecureKey's String.valueOf(type): for example "1" gives
        // PIN_MODE and "2" gives 2. Non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        int value = Integer.valueOf(type);
        if (value == PIN_MODE) {
            return PIN_MODE;
        }
        return value;
    }


    static synchronized void setSecureKey(FileManager fileManager, String key, int type) throws NxCryptoException {
        SecurePrefs prefs = SecurePrefs.createPrefsV2(fileManager);
        // The bundle is loaded, changed and saved, so any other entries it holds survive. A null
        // key, as recoveryKey passes, is stored as null, and getSecureKey then returns null.
        Bundle bundle = prefs.load();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(NEW_KEY, key);
        bundle.putString(KEY_TYPE, String.valueOf(type));
        prefs.save(bundle);
    }

    static String encrypt(char[] password, String salt, byte[] data) throws NxCryptoException {
        try {
            // The salt bytes use the platform default charset. Every failure becomes an
            // NxCryptoException whose message is only "Encryption", with the cause printed.
            SecretKey secretKey = CryptoKeyGenerator.generatePBEKey(password, salt.getBytes());
            return  AESCipherHelper.getHelper().encrypt(secretKey, data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NxCryptoException("Encryption");
        }
    }

    static byte[] decrypt(char[] password, String salt, byte[] data) throws NxCryptoException {
        try {
            SecretKey secretKey = CryptoKeyGenerator.generatePBEKey(password, salt.getBytes());
            AESCipherHelper.CipherData cipherData = AESCipherHelper.getHelper().decrypt(secretKey, data);
            // Returns null when the helper yields no cipher, or when doFinal fails on block size
            // or padding. Other exceptions become NxCryptoException("Decryption").
            if (cipherData == null || cipherData.cipher == null) {
                return null;
            }

            if (cipherData.offset > 0) {
                // Drops the leading bytes the helper reports as offset. For example, an offset of
                // 16 on 48 bytes leaves 32 bytes for doFinal.
                data = Arrays.copyOfRange(data, cipherData.offset, data.length);
            }

            try {
                byte[] original = cipherData.doFinal(data);
                return original;
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new NxCryptoException("Decryption");
        }
        return null;
    }

    @Override
    public boolean validate(FileManager fileManager, String pinPwd, String encryptData) throws NxCryptoException {
        // Both values are read before the null check, so getSecureType also runs when no key is
        // stored.
        byte[] secureKey = getSecureKey(fileManager);
        int encryptType = getSecureType(fileManager);
        if (secureKey == null) {
            throw new NxCryptoException("SecureKey not ready");
        }
        try {
            // The PIN enters the unwrap only through its salt from makePinSalt, not as raw text.
            secureKey = mSecretKey.getKey(secureKey, encryptType, makePinSalt(pinPwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (secureKey == null || secureKey.length == 0) {
            return false;
        }
        SecretKey key = mSecretKey.getSecretKey(secureKey);
        if (key == null) {
            return false;
        }

        // The PIN matches only if encryptData decrypts under the unwrapped key to exactly pinPwd,
        // read in the default charset.
        byte[] pinPassword = SecureMasterKey.decrypt(encryptData, key);
        if (pinPassword == null) {
            return false;
        } else if (!new String(pinPassword).equals(pinPwd)) {
            return false;
        }
        // The salt is stored only after a match. hasActiveEncryptionKey treats its presence as an
        // active key.
        setPinSha256(mSystemKeyChain, makePinSalt(pinPwd));
        return true;
    }

    @Override
    public void setupPinLock(String pinPwd) throws NxCryptoException {
        mSecretKey.setupPinLock(pinPwd);
    }

    /**
     * Hashes MAGIC_CODE and then the PIN, both as UTF-8, with SHA-256, and renders the 32-byte
     * digest as 64 uppercase hex characters. The same PIN always gives the same salt, and "" is
     * returned if SHA-256 is unavailable.
     */
    static String makePinSalt(String pinPwd) {
        StringBuilder sb = new StringBuilder();
        MessageDigest sha = null;

        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException impossible) {
            return "";
        }
        sha.update(ByteUtils.encode(UTF_8, MAGIC_CODE));
        sha.update(ByteUtils.encode(UTF_8, pinPwd));
        byte[] tmp = sha.digest();

        for (byte b : tmp) {
            // %02X pads to two digits and prints a byte as its unsigned value: 0x0A gives "0A" and
            // (byte) -1 gives "FF".
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    @Override
    public boolean isPinBasedEncrypt(File file) {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file));
            // Any file not recognised as the old format counts as PIN-based. Open or read failures
            // return false.
            if (AESCipherHelper.isOldVersion(stream)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return false;
    }

    @Override
    public SecureString getDatabaseKey() {
        try {
            // Any failure to build or read the database key yields null.
            return SecureStringKt.toSecureString(SecureDatabaseKey.get(mEncryptRepo, BuildConfig.PACKAGE_NAME).getKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void keyRecoveryIfNeed() {
        // Recovery runs only when storage is not encrypted.
        if (mEncryptRepo.isStorageEncrypted()) {
            // no thing..
            return;
        }

        recoveryKey();
    }

    @Override
    public boolean isPinBasedEncrypt(String encrypted) {
        // This overload has no exception handling, so decoding or format-check failures reach the
        // caller.
        byte[] values = AESCipherHelper.decode(encrypted);
        if (!AESCipherHelper.isOldVersion(values)) {
            return true;
        }

        return false;
    }


    @Override
    public void init() throws NxCryptoException {
        mSecretKey.init();
    }

    @Override
    public boolean isEncryptionLock() {
        try {
            // The lock state is probed by asking for the key: an NxCryptoException means locked.
            mSecretKey.getKey();
        } catch (NxCryptoException e) {
            return true;
        }

        return false;
    }

    @Override
    public byte[] loadKey() throws NxCryptoException {
        return mSecretKey.loadKey();
    }

    @Override
    public boolean recoveryKey() {
        // A non-empty loaded key leaves everything unchanged. Otherwise the prefs entry is
        // overwritten with a null key and DEFAULT_MODE, and true is returned even though no key is
        // stored.
        if (isValidKey()) {
            return true;
        }
        try {
            setSecureKey(mFileManager, null, DEFAULT_MODE);
            return true;
        } catch (NxCryptoException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String decryptString(String data) throws NxCryptoException {
        byte[] decrypted = decrypt(data);
        if (decrypted == null) {
            return null;
        }
        // The bytes are read in the platform default charset.
        return new String(decrypted);
    }

    @Override
    public boolean isValidKey() {
        try {
            // Returns false for a null or empty key and for any exception from loadKey.
            byte[] key = loadKey();
            if (key == null || key.length == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
