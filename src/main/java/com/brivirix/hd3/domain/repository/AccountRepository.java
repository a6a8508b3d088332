/*
 * Declares the data-access contract for mail accounts. It covers listing accounts and looking them
 * up by id, email or guid, creating and saving AccountEntity records, and updating single settings
 * such as sync keys, flags, signatures, colours, security holds and server URLs. Only
 * hasMainAccount returns an RxJava Single; every other method returns its result directly.
 * @NotNull and @Nullable mark which results need a null check, and two methods declare the checked
 * IllegalAccessException.
 */
package com.brivirix.hd3.domain.repository;

import com.brivirix.hd3.domain.accountsetup.AccountCache;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.model.MailboxUsage;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.manager.NFALManager;
import com.brivirix.hd3.domain.model.AccountExtraInfo;
import com.brivirix.hd3.domain.model.ConnectedAccount;
import com.brivirix.hd3.domain.model.EWSAccount;
import com.brivirix.hd3.domain.model.EnterpriseVaultAuthInfo;
import com.brivirix.hd3.domain.model.FocusedServiceType;
import com.brivirix.hd3.domain.model.SendMailAs;
import com.brivirix.hd3.domain.model.virtual.Account;
import com.brivirix.hd3.domain.preference.AccountPreference;
import com.rework.foundation.model.mailbox.RendaVanMailbox;

import io.reactivex.Single;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AccountRepository {

    List<AccountEntity> getAccounts();

    /**
     * Declares the checked IllegalAccessException, so callers must catch it or pass it on.
     */
    AccountEntity addDelegate(@NotNull EWSAccount delegateAccount) throws IllegalAccessException;

    @NotNull
    List<String> getAccountEmails();

    @NotNull
    List<String> getAccountEmails(long id);

    List<String> getAccountEmails(Account account, boolean isExpectedEAS);

    long getAccountId(String email);

    String getAccountEmail(long id);

    String getDefaultDeviceId();

    /**
     * Also declares the checked IllegalAccessException.
     */
    int getAccountEmailSyncRange(long accountId) throws IllegalAccessException;

    String getSecurityKey(long accountId);

    int getAccountFlags(long accountId);

    AccountEntity createEmptyAccount();

    AccountEntity getDefaultAccount();

    void updateDeviceId(long id, String deviceId);

    void save(AccountEntity entity);

    /**
     * Id-based form; a separate overload further down takes an AccountEntity.
     */
    void updateNewSignatureKey(long id, long signatureKey);

    void updateReplySignatureKey(long id, long signatureKey);

    void commitSettings(AccountEntity account, String defaultDisplayName, String senderName,
                        String signature);

    void updateSetting(AccountEntity account, String signature);

    /**
     * Returns a boolean result, unlike the other update methods here, which return void.
     */
    boolean updateHostAddress(AccountEntity account, String address);

    /**
     * One of three updateAccount overloads: this one takes raw fields by id and returns nothing.
     */
    void updateAccount(long id, int newFlags, int syncKeyLen, int syncLookBackDays, String displayName,
                       String syncKey, String mailboxSyncKey);

    void updateSyncInterval(long id, int interval);

    AccountEntity getAccount(long accountId);

    AccountEntity getAccount(String guid);

    void updateSyncKey(AccountEntity account, String folderId);

    boolean isFirstAccount();

    boolean isMasterSetup();

    boolean isValidId(long accountId);

    List<String> getAccountExt(long accountId, String key);

    /**
     * extraFlags is a boxed Integer, so null is a possible argument besides any int value.
     */
    void updateFolderSyncStatus(AccountEntity account, String flags, Integer extraFlags);

    /**
     * The boxed Boolean parameters admit null as well as true and false, and this overload alone
     * returns an int.
     */
    int updateAccount(AccountEntity entity, Boolean deleteEasData, Boolean postSSL);

    boolean isHighPriorityPush();

    void updatePingDuration(long accountId, long duration);

    List<AccountEntity> getChildAccounts(long accountId);

    List<Long> getAccountIds();

    void updateMaxPingFolder(long accountId, int count);

    boolean isSyncAutomatically(final AccountEntity accountEntity,
                                final int options);

    @Nullable
    String getConnectedAccountId(final long accountId, @NotNull final String defaultConnectedAccountName);

    @NotNull
    HostAuthEntity getOrCreateHostAuthRecv(final AccountEntity accountEntity);

    @NotNull
    HostAuthEntity getOrCreateHostAuthSend(@NotNull final AccountEntity accountEntity);

    void updateAliasAndConnectedAccount(@NotNull final AccountEntity accountEntity,
                                        @NotNull final String connectedExtra,
                                        @NotNull final List<SendMailAs.Internal> newInternalAccounts,
                                        @Nullable final String[] smartMailboxNames);

    void updateSyncMark(@NotNull final AccountEntity accountEntity,
                        final boolean dataMigrationDone);

    String getHostAuthExtra3(long accountId);

    void insertOrUpdateExt(long accountId, String key, String value);

    /**
     * Returns an AccountEntity guaranteed non-null for the given account.
     */
    @NotNull
    AccountEntity refresh(@NotNull final AccountEntity account);

    int getFileAsOption(@NotNull final AccountEntity account);

    List<ConnectedAccount> getConnectedAccounts(@NotNull final AccountEntity accountEntity);

    void updateFlags(int newFlags, long id);

    void updateAccountExtraData(@NotNull final AccountEntity account);

    /**
     * Stores the mailbox quota (usage) read from the server with the account's extra data; null
     * clears it.
     */
    void updateMailboxUsages(@NotNull final AccountEntity account, @Nullable final MailboxUsage usages);

    long getDefaultSignatureId();

    /**
     * Answers asynchronously as an RxJava Single, which emits one Boolean or an error.
     */
    Single<Boolean> hasMainAccount();

    /**
     * Matches the email without regard to case and returns null when nothing matches.
     */
    @Nullable
    AccountEntity findAccountIgnoreCase(@NotNull String email);

    @Nullable
    AccountEntity getRestrictAccount();

    void removeAccount(@NotNull final AccountEntity account, @NotNull final String reason);

    /**
     * Returns a boxed Integer, unlike createAccountColor's int, so unboxing a null result would
     * throw NullPointerException.
     */
    Integer getAccountColor(@Nullable String email);

    int createAccountColor(@Nullable String email);

    /**
     * Overload that also takes an account id and a flag that chooses a black colour.
     */
    int createAccountColor(@Nullable final String address,
                           final long accountId,
                           final boolean useBlackColor);

    void setGALSearchCapability(final AccountEntity account,  final boolean galSearchEnabled);

    void updateAccountExtra(AccountEntity accountEntity, @NotNull AccountExtraInfo extra);

    String getSendAsDisplayName(@NotNull final AccountEntity account,
                                @NotNull final String address);

    List<String> getPrimaryQueryOption(AccountEntity account);

    boolean isUsePrimary(AccountEntity account);

    void updateCategorySyncKey(@NotNull AccountEntity account, @Nullable String syncKey);

    List<AccountEntity> findNFALAccounts();

    void onAccountSetupDone(@NotNull AccountEntity account);

    AccountEntity findOwnerAccount(@NotNull AccountEntity account);

    long getDefaultAccountId();

    void updateEwsFlags(AccountEntity newAccount, int extraFlags);

    void updateConnectedEwsInfo(@NotNull AccountEntity account,  @Nullable String connectedId);

    boolean isICloudServer(@NotNull AccountEntity account);

    boolean isExistAccounts();

    boolean isExistAccountCompleted();

    boolean isFolderHierarchyValid(long accountId);

    /**
     * Returns a boxed Boolean, so null is a possible answer besides true and false.
     */
    Boolean checkOneDriveSupport(@NotNull final AccountEntity account);

    void updateFocusNotificationOption(@NotNull AccountEntity account, boolean focusNotification);

    /**
     * Accepts a null NFALManager and may return null.
     */
    @Nullable
    AccountEntity findServiceAccount(@Nullable final NFALManager nfalManager);

    void updateExtraFlags(AccountEntity newAccount, int extraFlags);

    boolean hasAccount();

    void updateAccountFlags(@NotNull AccountEntity account, int flags);

    /**
     * Non-null form; getWorkspaceAccountOrNull below is the form that may return null.
     */
    @NotNull
    AccountEntity getWorkspaceAccount();

    @Nullable
    AccountEntity getWorkspaceAccountOrNull();

    void updateDisplayName(long  accountId, @NotNull String displayName);

    void updateSenderName(long accountId, @NotNull String senderName);

    void updatePhotoKey(@NotNull final AccountEntity account, @NotNull String photoKey);

    List<Long> getGuestAccountIds();

    /**
     * Builds an AccountPreference for an account id passed as a String, not a long.
     */
    @NotNull
    AccountPreference createAccountPreferences(@NotNull String accountId);

    void resetSyncDirty();

    boolean isMasterSync(@Nullable final AccountEntity account);

    EnterpriseVaultAuthInfo getEnterpriseVaultAuthInfo(@NotNull AccountEntity account);

    void updateLastWakeupTriggerTime(long accountId, long triggerTime);

    void updateSecurityPolicy(@Nullable final String policyKey, final long accountId, final long policyFlags);

    void deleteAccount(long accountId);

    void clearSecurityHoldOnAllAccounts();

    void deleteAccounts(List<Long>accountIds);

    /**
     * Each entry is a kotlin.Pair of a boxed Long and a boxed Integer, read from Java through
     * getFirst() and getSecond().
     */
    List<Pair<Long, Integer>> getSecuredAccountIdAndFlags();

    /**
     * Returns a whole AccountEntity for the given id.
     */
    AccountEntity getAccountIdWithPolicyKey(long accountId);

    void deleteAccountData(long accountId);

    void updateSecurityHold(long accountId, int holdFlag, boolean syncableAccount);

    boolean hasConsumerEmail();

    /**
     * Returns an int, unlike most update methods here, which return void.
     */
    int updateEWSUrl(long accountId, String ewsUrl, boolean useRedirect, String ewsServer);

    List<AccountEntity> getEWSAccounts();

    String getEWSUrlFromAccount(long accountId);

    boolean isSecurityHold(long accountId);

    AccountCache getAccountCache(long accountId);

    void updateVeritasConfiguration(String vaultConfigurationServerUrl,
                                    boolean encryptOption, final long id);

    /**
     * Two updateAccountInfo overloads exist: this one takes an email and a name, and the next one
     * takes new flags.
     */
    void updateAccountInfo(String email, String name, boolean emailSignature, final long id);

    void updateAccountInfo(int newFlags, boolean emailSignature, final long id);

    /**
     * Returns a boolean rather than an entity and accepts a null email.
     */
    boolean findExistingAccount(@Nullable String userEmail);

    void updateFocusedInbox(long accountId, FocusedServiceType enterprise);

    void updateUsePlainQuery(@NotNull final AccountEntity account, boolean usePlainQuery);

    /**
     * May return null.
     */
    @Nullable
    String getAccountExtSummary(long accountId);

    void updateAccountExtraFlags(AccountEntity account, int extraFlags);

    void updateAccountColor(long accountId, int accountColor);

    List<SendMailAs> getSendMailAs(long accountId);

    void updateSendMailAs(long accountId, List<SendMailAs> sendMailAsList);

    void updateDefaultSendMailAsId(long accountId, long sendMailAsId);

    /**
     * AccountEntity form of the id-based updateNewSignatureKey.
     */
    void updateNewSignatureKey(@NotNull final AccountEntity account, long signatureKey);

    /**
     * mailbox may be null, while the account must not be.
     */
    void updateMailboxInfo(@NotNull final AccountEntity account,
                           @Nullable final RendaVanMailbox mailbox);

    /**
     * Third updateAccount overload, taking only the entity.
     */
    void updateAccount(@NotNull AccountEntity account);

    void updateCalendarSyncInterval(long accountId, int minutes);

    void updateConnectedDavInfo(long accountId, @Nullable String connectedId);

    void clearIncompleteAccount(long accountId);

    int getAccountCount();
}
