/*
 * Fetches an EWS account's shared folder list and feeds it into the common folder-sync parsing.
 * makeupEWSCommand wraps an EWSTaskGetSharedFolderHierarchy in a general command, and
 * handleResponse passes the task result to parseElement. parseElement checks the error code and
 * stores the capability flags. For an unsaved account that has an owner, it first registers the
 * account as a delegate account. The returned folders become Add, Delete and Update elements,
 * wrapped with the new sync state in a FolderSyncElement and given to a
 * JobFolderHierarchyDelegate, which is rebuilt whenever the account object is replaced.
 */
package com.brivirix.hd3.api.ews.job;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.exception.Exceptions;
import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate;
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.UpdateElement;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.command.EWSCommandGeneral;
import com.brivirix.hd3.api.ews.exception.EWSResponseException;
import com.brivirix.hd3.api.ews.model.EWSUserInfo;
import com.brivirix.hd3.api.ews.ops.EWSGetUserInfo;
import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.api.ews.task.EWSTaskGetSharedFolderHierarchy;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.api.ews.task.folder.GetSharedFoldersResult;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.EWSClientException;
import com.brivirix.hd3.domain.exception.NFALErrorCode;
import com.brivirix.hd3.domain.exception.NFALException;
import com.brivirix.hd3.domain.exception.NFALResponseCode;
import com.brivirix.hd3.domain.manager.NFALManager;
import com.brivirix.hd3.domain.manager.PhotoManager;
import com.brivirix.hd3.domain.model.EWSAccount;
import com.brivirix.hd3.domain.model.EWSSharedFolderInfo;
import com.brivirix.hd3.domain.model.FolderAttribute;
import com.brivirix.hd3.domain.model.NxFolderPermission;
import com.brivirix.hd3.domain.model.ews.EWSChangeType;
import com.brivirix.hd3.domain.model.ews.EWSClassType;
import com.brivirix.hd3.domain.model.nfal.NFALTokenResult;
import com.brivirix.hd3.domain.status.EWSCapability;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class EWSJobGetFolderHierarchy extends EWSJob {
    private static final String TAG = "EWSJobGetFolderHierarchy";
    /**
     * Passed unchanged to the task built in makeupEWSCommand.
     */
    private final Set<EWSClassType> classTypes;
    private final AccountEntity ownerAccount;
    private final HostAuthEntity hostAuth;
    /**
     * Overwritten on every parseElement call with the result's exception message, or null when the
     * result carries no exception.
     */
    private String errorDetails;
    /**
     * Not final because parseElement rebuilds it after a delegate account is added, so parsing
     * then targets the newly stored account.
     */
    private JobFolderHierarchyDelegate delegate;
    private JobFolderHierarchyDelegate.Callback callback;
    /**
     * Starts as the constructor argument and is replaced by the entity that addDelegate returns;
     * its isSaved state selects most branches in parseElement.
     */
    private AccountEntity account;

    public EWSJobGetFolderHierarchy(final Context context, final CommandNotifier notifier, final Set<EWSClassType> classTypes,
                                    final AccountEntity ownerAccount, final AccountEntity account,
                                    final HostAuthEntity hostAuth,
                                    final JobFolderHierarchyDelegate.Callback callback,
                                    final DomainFactory domainFactory) {
        super(context, notifier, domainFactory);
        this.classTypes = classTypes;
        this.account = account;
        this.callback = callback;

        // only EWS accounts are handled here
        if (account.getProtocolType() != 2) {
            // Construction aborts here for any protocol type other than 2, before ownerAccount,
            // hostAuth and the delegate are set.
            throw NPDebug.shouldNotBeHere();
        }

        this.ownerAccount = ownerAccount;
        this.hostAuth = hostAuth;

        // Built against the constructor's account; parseElement builds a fresh one if it swaps the
        // account.
        delegate = createDelegate(context, account, hostAuth, callback, domainFactory);
    }

    @NotNull
    private JobFolderHierarchyDelegate createDelegate(Context context, AccountEntity account, HostAuthEntity hostAuth, JobFolderHierarchyDelegate.Callback callback, DomainFactory domainFactory) {
        // Only the host address is taken from hostAuth. The interrupt status reports neither
        // stopped nor interrupted, so this object never cuts the delegate's parsing short.
        return new JobFolderHierarchyDelegate(account, hostAuth.getAddress(), domainFactory, callback, new CommandInterruptStatus() {
            @Override
            public boolean isStopped() {
                return false;
            }

            @Override
            public boolean isInterrupted() {
                return false;
            }
        });
    }

    @Override
    public String getErrorDetails() {
        return errorDetails;
    }

    /**
     * Returns the result's own code when it is non-zero. Returns 2 for a null or empty folder
     * list, after any cleanup parse, and 2 when delegate registration fails with a non-NFAL
     * exception. Returns 65696 to 65699 for NFAL registration failures, and 0 after a full parse
     * of a non-empty list.
     */
    @Override
    int parseElement(final EWSTaskResult result) throws EWSResponseException, IOException {
        LogTimber.tag(TAG).v("parseElement()");

        int errorCode = result.getErrorCode();
        // Captured before the error check so the message is available to getErrorDetails even when
        // the result failed.
        errorDetails = result.getException() == null ? null : result.getException().getMessage();

        // The cast relies on handleResponse passing the result of the task built in
        // makeupEWSCommand.
        List<EWSSharedFolderInfo> sharedFolders = ((GetSharedFoldersResult) result).getFolderInfo();
        boolean syncHierarchy = ((GetSharedFoldersResult) result).canSyncHierarchy();
        String newSyncState = ((GetSharedFoldersResult) result).getSyncState();

        LogTimber.tag(TAG).v("Parse result %d", errorCode);

        LogTimber.tag(TAG, account.getId()).i("Shared folder count: %d, errorCode:%d",
                sharedFolders == null ? 0 : sharedFolders.size(), errorCode);

        // Failed results return before the sync-state check, so they need not carry a sync state.
        if (errorCode != 0) {
            return errorCode;
        }

        // A successful result must carry a sync state; an empty one aborts through NPDebug.
        if (TextUtils.isEmpty(newSyncState)) {
            throw NPDebug.shouldNotBeHere();
        }

        Set<EWSCapability> ewsFlags = ((GetSharedFoldersResult) result).getEWSCapability();
        LogTimber.tag(TAG, account.getId()).i(">>> ewsFlags = %s", ewsFlags);

        // Flags are still persisted for a saved account. An unsaved account is never registered on
        // this path.
        if (sharedFolders == null || sharedFolders.isEmpty()) {
            if (account.isSaved()) {
                account.setEwsFlags(EWSCapability.toFlag(ewsFlags));
                mAccountRepository.updateEwsFlags(account, account.getEwsFlags());
            }
            // createEmptyElements yields null for a null list or an unsaved account, so parse does
            // nothing then. For a saved account it can still produce deletions of stale local
            // folders.
            parse(newSyncState, createEmptyElements(sharedFolders, syncHierarchy));
            return 2;
        }

        // If the account is unsaved and ownerAccount is null, neither branch runs, and the folders
        // are parsed against the unsaved account without storing flags.
        if (!account.isSaved() && ownerAccount != null) {
            try {
                String profileKey = null;
                String displayName = null;
                List<String> emails = null;
                // The user lookup runs under the owner account for the delegate's address; with no
                // address, profileKey, displayName and emails stay null.
                if (account.getEmailAddress() != null) {
                    EWSGetUserInfo infoTask = new EWSGetUserInfo(mContext, ownerAccount, account.getEmailAddress(), mDomainFactory);
                    EWSUserInfo userInfo = infoTask.run();
                    if (userInfo != null) {
                        if (!TextUtils.isEmpty(userInfo.getPhoto())) {
                            PhotoManager photoManager = mDomainFactory.getPhotoManager();
                            // The photo is stored keyed by email address, and the key returned
                            // here becomes the new account's profile key.
                            profileKey = photoManager.updateAccountPhoto(account.getEmailAddress(), userInfo.getPhoto());
                        }
                        displayName = userInfo.getDisplayName();
                        emails = userInfo.getAliasEmails();
                    }
                }

                EWSAccount ewsAccount = new EWSAccount(mAccountRepository, mHostAuthRepository, ownerAccount, account.getEmailAddress(),
                        ewsFlags, profileKey, displayName, emails);

                // NFAL registration happens only when the vendor supports it; its result and value
                // are set on ewsAccount before addDelegate persists it.
                if (mDomainFactory.getVendor().isSupportNFAL() ) {
                    final NFALManager nfalManager = mDomainFactory.getNFALManager();
                    NFALTokenResult nfalResult = nfalManager.registerNFAL(ewsAccount.toBuild());
                    ewsAccount.setNfalResult(nfalResult);
                    ewsAccount.setNfalValue(nfalResult.getValue());
                }

                // The stored entity replaces account and the delegate is rebuilt, so the parse
                // below works on the returned entity instead of the unsaved one.
                AccountEntity delegateAccount = mAccountRepository.addDelegate(ewsAccount);
                this.account = delegateAccount;
                this.delegate = createDelegate(mContext, account, hostAuth, callback, mDomainFactory);
            } catch (NFALException e) {
                LogTimber.wtf(e);
                if (e.getResponseCode() == NFALResponseCode.AlreadyRegisterAccount) {
                    return 65697;
                } else if (e.getResponseCode() == NFALResponseCode.WorkspaceClose) {
                    return 65698;
                } else if (e.getErrorCode() == NFALErrorCode.ErrorWorkspaceExpired) {
                    return 65699;
                }
                return 65696;
            } catch (Exception e) {
                LogTimber.wtf(e);
                return 2;
            }
        } else if (account.isSaved()) {
            account.setEwsFlags(EWSCapability.toFlag(ewsFlags));
            mAccountRepository.updateEwsFlags(account, account.getEwsFlags());
        }

        // errorCode is 0 here, since non-zero codes returned earlier.
        parse(newSyncState, createChangeElements(sharedFolders, syncHierarchy));
        return errorCode;
    }

    /**
     * A null ChangesElement sends nothing to the delegate. Any exception the delegate throws is
     * wrapped in EWSResponseException, so callers see one exception type.
     */
    private void parse(String newSyncState, ChangesElement changesElement) throws EWSResponseException {
        if (changesElement == null) {
            return;
        }

        // The status is always SUCCESS because only error-free results reach this method.
        FolderSyncElement topElement = FolderSyncElement.createInstance(
                StatusElement.SUCCESS, newSyncState, changesElement);
        try {
            delegate.parseElement(topElement);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EWSResponseException(e);
        }
    }

    /**
     * Returns null for a null list or an unsaved account; otherwise builds the same elements as a
     * non-empty response, which for an empty list holds only stale-folder deletions.
     */
    private ChangesElement createEmptyElements(List<EWSSharedFolderInfo> sharedFolders, boolean syncHierarchy) {
        if (sharedFolders == null) {
            return null;
        }

        int addCount = 0;

        if (account.isSaved()) {
            addCount = 1;
        }
        if (addCount > 0) {
            return createChangeElements(sharedFolders, syncHierarchy);
        }

        return null;
    }

    /**
     * Sorts each folder into adds, deletes or updates by its change type; change types other than
     * Create, Delete and Update are skipped.
     */
    private ChangesElement createChangeElements(List<EWSSharedFolderInfo> sharedFolders, boolean syncHierarchy) {
        List<AddElement> adds = Lists.newArrayList();
        List<DeleteElement> deletes = Lists.newArrayList();
        List<UpdateElement> updates = Lists.newArrayList();

        for (EWSSharedFolderInfo folder : sharedFolders) {
            EWSChangeType changeType = folder.getChangeType();
            switch (changeType) {
                case Create:
                    adds.add(createAddElement(folder));
                    break;
                case Delete:
                    deletes.add(createDeleteElement(folder.getFolderUniqueId()));
                    break;
                case Update:
                    updates.add(createUpdateElement(folder));
                    break;
            }
        }

        /**
         * Force to remove old child mailbox
         */
        int appendCount = 0;
        // Stale-folder pruning runs only when the result says the hierarchy cannot be synced and
        // the account is saved. Each local reference's server id is compared against every
        // returned folder's unique id.
        if (syncHierarchy == false && account.isSaved()) {
            List<MailboxEntity> localRefs = mMailboxRepository.getMailboxReference(account.getId(), false);
            for (final MailboxEntity localRef : localRefs) {
                // References for which isLocalFolder(2) holds are never deleted here.
                if (localRef.isLocalFolder(2)) {
                    continue;
                }

                boolean remove = true;
                for (final EWSSharedFolderInfo folder : sharedFolders) {
                    if (TextUtils.equals(localRef.getServerId(), folder.getFolderUniqueId())) {
                        // should keep
                        remove = false;
                        break;
                    }
                }

                if (remove) {
                    appendCount++;
                    deletes.add(createDeleteElement(localRef.getServerId()));
                }
            }
        }

        // The count adds pruned references to the server list size. For example, 4 returned
        // folders plus 2 stale local references give a CountElement of 6, and deletes then holds
        // those 2 plus any Delete entries from the server.
        CountElement countElement = new CountElement(sharedFolders.size() + appendCount);
        return new ChangesElement(countElement, adds, deletes, updates);
    }

    private UpdateElement createUpdateElement(EWSSharedFolderInfo folder) {
        NxFolderPermission permission = folder.getPermission();

        // The folder type is mapped through the delegate and passed as a decimal string. Positions
        // this job does not fill are null, and the attribute is always DefaultAttr.
        return new UpdateElement(
                folder.getFolderUniqueId(),
                folder.getParentFolderId(),
                null,
                folder.getDisplayName(),
                String.valueOf(delegate.getMailboxTypeToEASType(folder.getFolderType())),
                permission,
                folder.getEwsInfo(),
                null,
                null,
                FolderAttribute.DefaultAttr,
                null);
    }

    private DeleteElement createDeleteElement(String folderId) {
        return new DeleteElement(folderId);
    }

    private AddElement createAddElement(EWSSharedFolderInfo folder) {
        NxFolderPermission permission = folder.getPermission();

        // Uses the same type mapping as createUpdateElement, but the constructor takes the display
        // name directly after the parent id, with no null between them.
        return new AddElement(
                folder.getFolderUniqueId(),
                folder.getParentFolderId(),
                folder.getDisplayName(),
                String.valueOf(delegate.getMailboxTypeToEASType(folder.getFolderType())),
                permission,
                folder.getEwsInfo(),
                null,
                null,
                FolderAttribute.DefaultAttr,
                null,
                null);
    }

    @Override
    protected EWSCommandBase makeupEWSCommand(final Properties prop) throws IllegalArgumentException, EWSClientException, IOException, Exceptions.StorageNotReadyException, Exceptions.StorageLowException {
        LogTimber.tag(TAG).v("makeupEWSCommand()");

        // The task is built from the current account field and the owner account; the command is
        // issued as GET_SHARED_CALENDAR_FOLDERS.
        EWSTaskGetSharedFolderHierarchy task =
                new EWSTaskGetSharedFolderHierarchy(mContext, mDomainFactory, classTypes, account, ownerAccount);

        EWSCommandGeneral cmd = new EWSCommandGeneral(
                mDomainFactory,
                prop,
                task,
                EWSCommandBase.EWSCommand.GET_SHARED_CALENDAR_FOLDERS);

        return cmd;
    }

    @Override
    protected int handleResponse(EWSRequest request, EWSResponse response) throws EWSResponseException, Exceptions.StorageNotReadyException, Exceptions.StorageLowException, EWSClientException, IOException {
        LogTimber.tag(TAG).v("handleResponse()");
        EWSTaskResult result = response.getResult();

        // The code returned by parseElement becomes the job's result code for this response.
        return parseElement(result);
    }
}
