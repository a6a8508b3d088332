/*
 * Resolves the compliance for an account key, drawing on an in-memory cache, encrypted files
 * written through NxComplianceSerializer, and the AppConfig from AppConfigManager. getCompliance
 * picks the file path, then restoreCompliance either rebuilds the compliance from the app config
 * and writes it, or reads it from cache and file and falls back to the config. When the config
 * names no email address, the master account, and on some paths the case with no accounts, share
 * one common compliance kept under COMMON_EMAIL_ADDRESS. The master email lives in
 * RestrictionStorage, which restoreCompliance may update.
 */
package com.brivirix.hd3.domain.restriction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.repository.AccountRepository;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.StringsKt;

public class NxComplianceStorage {
    private final Context mContext;
    private final static String TAG = "NxComplianceStorage";
    private final static String COMMON_FILE_NAME = "global_email_address@nine.com";
    private final static String COMMON_EMAIL_ADDRESS = "global_email_address@nine.com";
    /**
     * Keyed by account key or by COMMON_EMAIL_ADDRESS; every read and write of this cache happens
     * inside the synchronized restoreCompliance.
     */
    private final ConcurrentHashMap<String, NxCompliance> mCache = new ConcurrentHashMap<>();
    private final AccountRepository mAccountRepository;
    private final AppConfigManager mAppConfigManager;
    private final RestrictionStorage mStorage;
    private final FileManager mFileManager;

    public NxComplianceStorage(Context context, AppConfigManager appConfigManager, RestrictionStorage storage,
                               AccountRepository accountRepository, FileManager fileManager) {
        mContext = context;
        mAppConfigManager = appConfigManager;
        mAccountRepository = accountRepository;
        mFileManager = fileManager;
        mStorage = storage;
    }

    /**
     * With force false, reads the compliance for emailAddress from cache or file; with force true,
     * rebuilds it from the app config and saves it to the file named by saveKey, or, when saveKey
     * is empty, returns a fresh unsaved compliance only if the config matches. An empty
     * emailAddress returns null.
     */
    public NxCompliance getCompliance(String emailAddress, String saveKey, boolean force) {
        if (TextUtils.isEmpty(emailAddress)) {
            LogTimber.tag(TAG).v("key is NONE");
            return null;
        }

        String filename;

        if (force) {
            if (TextUtils.isEmpty(saveKey)) {
                filename = null;
            } else {
                filename = NxCompliance.buildComplianceFilename(mContext, saveKey);
            }
        } else {
            filename = NxCompliance.buildComplianceFilename(mContext, emailAddress);
        }

        NxCompliance compliance;

        compliance = restoreCompliance(mContext, emailAddress, filename, force);

        if (compliance == null) {
            // The result is null either way here; this check only adds a log line when the file is
            // missing.
            if (filename != null && !isFileExist(filename)) {
                LogTimber.tag(TAG).v("not found in storage. %s", filename);
                return null;
            }
        }

        return compliance;
    }

    /**
     * Takes a key, not a full path; a missing file is a no-op, and the cache is left untouched.
     */
    private void deleteFile(final String key) {
        final String filename = NxCompliance.buildComplianceFilename(mContext, key);
        final File file = new File(filename);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                LogTimber.tag(TAG).v("removed compliance file: %s", filename);
            }
        }
    }

    private boolean isFileExist(final String filename) {
        if (filename == null) {
            return false;
        }

        final File file = new File(filename);
        return file.exists();
    }

    /**
     * A null key does nothing, and any exception from deleting is printed and swallowed.
     */
    public void removeCompliance(final String key) {
        LogTimber.tag(TAG).v("try to remove compliance: %s", key);
        if (key != null) {
            try {
                deleteFile(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the compliance for the account, from the cache, the stored file or the app config.
     * Without an app config email address, the master account uses the common compliance.
     */
    private synchronized NxCompliance restoreCompliance(final Context context,
                                                        String key, final String filename, boolean saveToStorage) {
        NxCompliance compliance = null;
        // Without a filename nothing is read or written; a compliance comes back only when the app
        // config email matches the key after the common-key substitution, and otherwise the error
        // log follows and null is returned.
        if (TextUtils.isEmpty(filename)) {
            AppConfig appConfig = mAppConfigManager.requestAppConfig();
            if (appConfig != null && appConfig.isValid()) {
                String emailAddress = appConfig.getEmailAddress();
                if (TextUtils.isEmpty(emailAddress) && (mStorage.isMasterEmail(key) || !mAccountRepository.hasAccount())) {
                    emailAddress = COMMON_EMAIL_ADDRESS;
                    key = COMMON_EMAIL_ADDRESS;
                }
                if (emailAddress != null && emailAddress.equalsIgnoreCase(key)) {
                    LogTimber.tag(TAG).w("compliance file is empty, but found in restriction store. reload the restriction.");
                    if (mCache.get(key) != null) {
                        // Evicts the cached entry, while the config-built compliance returned here
                        // is not cached.
                        mCache.remove(key);
                    }

                    return appConfig.createCompliance();
                }
            }

            LogTimber.tag(TAG).e("invalid restriction filename.[%s]", filename);
        } else {

            NxComplianceSerializer complianceSerializer = new NxComplianceSerializer(context, filename, mFileManager);

            // Save path: rebuild from the app config and write the file, replacing what is cached.
            if (saveToStorage) {
                AppConfig appConfig = mAppConfigManager.requestAppConfig();
                if (appConfig != null && appConfig.isValid()) {
                    String emailAddress = appConfig.getEmailAddress();
                    boolean hasNotAccount = !mAccountRepository.hasAccount();

                    boolean flag = false;
                    // flag is set when the config names another account and key is the master;
                    // that case, and an empty config email with a master key or no accounts,
                    // switch to the common key, and setFileName deletes the per-key file before
                    // retargeting to the common file.
                    if (!TextUtils.isEmpty(emailAddress) && !emailAddress.equalsIgnoreCase(key)) {
                        flag = mStorage.isMasterEmail(key);
                    }
                    if (TextUtils.isEmpty(emailAddress) && (mStorage.isMasterEmail(key) || hasNotAccount)
                            || flag) {
                        emailAddress = COMMON_EMAIL_ADDRESS;
                        key = COMMON_EMAIL_ADDRESS;
                        complianceSerializer.setFileName(COMMON_FILE_NAME, true);
                    }

                    // The comparison ignores letter case, so a key differing from the config email
                    // only in case still matches; when nothing matches, compliance stays null and
                    // no file is written.
                    if (emailAddress != null && emailAddress.equalsIgnoreCase(key)) {
                        compliance = appConfig.createCompliance();
                        long bytesWritten = complianceSerializer.save(compliance);
                        LogTimber.tag(TAG).i("restriction saved. %s, %d", filename, bytesWritten);
                        // Clearing the whole cache leaves this entry as its only one, dropping
                        // per-account entries from earlier reads.
                        mCache.clear();
                        mCache.put(key, compliance);
                    }
                } else {
                    if (appConfig != null) {
                        LogTimber.tag(TAG).w("restriction is none or (invalid).");
                    } else {
                        LogTimber.tag(TAG).w("restriction is (none) or invalid.");
                    }
                }
            } else {
                // Read path, in order: the cache under key, the cached common entry when key is
                // the master, the key's file, then the common file for a master key when the
                // config has no email.
                compliance = mCache.get(key);

                if (compliance != null) {
                    LogTimber.tag(TAG).v("restriction load in cache. %s", key);
                    return compliance;
                }

                compliance = mCache.get(COMMON_EMAIL_ADDRESS);

                if ((compliance != null) && mStorage.isMasterEmail(key)) {
                    LogTimber.tag(TAG).v("(common) restriction load in cache. %s", key);
                    return compliance;
                }

                compliance = complianceSerializer.load();

                if (compliance == null) {
                    AppConfig restriction = mAppConfigManager.requestAppConfig();
                    if (restriction != null && TextUtils.isEmpty(restriction.getEmailAddress())) {
                        if (mStorage.isMasterEmail(key)) {
                            String globalComplianceFilename = NxCompliance.buildComplianceFilename(context, COMMON_EMAIL_ADDRESS);
                            complianceSerializer = new NxComplianceSerializer(context, globalComplianceFilename, mFileManager);
                            compliance = complianceSerializer.load();
                            if (compliance != null) {
                                // Cached under the common key, so the next read for the master
                                // hits the cached common entry.
                                key = COMMON_EMAIL_ADDRESS;
                            }
                        }
                    }
                }

                if (compliance != null) {
                    mCache.put(key, compliance);
                } else {
                    LogTimber.tag(TAG).i("restriction Not loaded. %s, %s", key, mStorage.getMasterEmail());
                    AppConfig appConfig = mAppConfigManager.requestAppConfig();
                    if (appConfig != null && appConfig.isValid()) {
                        String emailAddress = appConfig.getEmailAddress();
                        if (TextUtils.isEmpty(emailAddress) && mStorage.isMasterEmail(key)) {
                            emailAddress = COMMON_EMAIL_ADDRESS;
                            key = COMMON_EMAIL_ADDRESS;
                            // false keeps the per-key file; only the save target moves to the
                            // common file.
                            complianceSerializer.setFileName(COMMON_FILE_NAME, false);
                        }

                        // no master account yet: adopt the restricted account as master
                        boolean forceSave = false;
                        // After the substitution above, an empty emailAddress means the config has
                        // no email and key is not the master; if no master is set and key matches
                        // the restrict account ignoring case, key becomes the master and its
                        // compliance is saved under its own file. Repository exceptions are
                        // printed and skip this.
                        if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(emailAddress)) {
                            if (TextUtils.isEmpty(mStorage.getMasterEmail())) {
                                try {
                                    AccountEntity accountEntity = mAccountRepository.getRestrictAccount();
                                    if (accountEntity != null && StringsKt.equals(key, accountEntity.getEmailAddress(), true)) {
                                        mStorage.setMasterEmail(key);
                                        forceSave = true;
                                        LogTimber.tag(TAG).i("Restriction fixed %s", key);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Any cached entry for key is replaced by the fresh config-built
                        // compliance, which is also written to disk.
                        if (forceSave || (emailAddress != null && emailAddress.equalsIgnoreCase(key))) {
                            compliance = appConfig.createCompliance();
                            if (mCache.get(key) != null) {
                                mCache.remove(key);
                            }
                            long b = complianceSerializer.save(compliance);
                            mCache.put(key, compliance);
                            LogTimber.tag(TAG).w("Compliance empty, so compliance saved by restriction. %d", b);
                            Log.w(TAG, "Compliance empty, so compliance saved by restriction.");
                        }
                    }
                }

                LogTimber.tag(TAG).v("restriction %s loaded.", compliance == null ? "NOT" : "");
            }
        }

        return compliance;
    }

    public String getMasterEmail() {
        return mStorage.getMasterEmail();
    }

    public void clearMasterEmail() {
        mStorage.setMasterEmail("");
    }

    public void setMasterEmail(String value) {
        mStorage.setMasterEmail(value);
    }
}
