/*
 * Builds the account record for an EWS delegate mailbox that belongs to an existing owner account.
 * The constructor gets an empty account from AccountRepository and sets only the email address on
 * it. toBuild then fills in the rest: server, protocol, sync and signature settings, with the EWS
 * URL, trust-all and protocol version copied from the owner and the owner's receive host auth
 * attached. The getters and setters, such as getEmailAddress and setDisplayName, pass straight
 * through to that same delegate entity, so calls made before and after toBuild act on one object.
 */
package com.brivirix.hd3.domain.model;

import com.google.common.base.Joiner;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.model.nfal.NFALTokenResult;
import com.brivirix.hd3.domain.repository.AccountRepository;
import com.brivirix.hd3.domain.repository.HostAuthRepository;
import com.brivirix.hd3.domain.status.EWSCapability;

import java.util.List;
import java.util.Set;

public class EWSAccount {
    private final AccountRepository accountRepository;
    private final HostAuthRepository hostAuthRepository;

    private final AccountEntity ownerAccount;
    /**
     * Created in the constructor and returned by toBuild; every pass-through method reads or
     * writes this one entity.
     */
    private final AccountEntity delegateAccount;

    private final Set<EWSCapability> ewsCapabilities;
    private final String photoKey;
    private final String displayName;
    private final List<String> alias;

    /**
     * Optional; its token is written onto the host auth only if it is set before toBuild runs, and
     * a null value leaves the token alone.
     */
    private NFALTokenResult nfalResult;

    public EWSAccount(
            AccountRepository accountRepository,
            HostAuthRepository hostAuthRepository,
            AccountEntity ownerAccount, String emailAddress,
            Set<EWSCapability> ewsCapabilities,
            String photoKey, String displayName, List<String> alias) {
        this.ownerAccount = ownerAccount;
        this.accountRepository = accountRepository;
        this.delegateAccount = accountRepository.createEmptyAccount();
        this.delegateAccount.setEmailAddress(emailAddress);
        this.hostAuthRepository = hostAuthRepository;
        this.ewsCapabilities = ewsCapabilities;
        this.photoKey = photoKey;
        this.displayName = displayName;
        this.alias = alias;
    }

    public boolean isSaved() {
        return delegateAccount.isSaved();
    }

    public String getEmailAddress() {
        return delegateAccount.getEmailAddress();
    }

    public String getDisplayName() {
        return delegateAccount.getDisplayName();
    }

    public void setDisplayName(String displayName) {
        delegateAccount.setDisplayName(displayName);
    }

    /**
     * Returns true for every instance, whatever flags the delegate entity holds.
     */
    public boolean isEnableEmailSync() {
        return true;
    }

    /**
     * ORs bits into the delegate's current flags. toBuild later assigns the flags outright, so
     * bits added before toBuild do not survive it; extra bits last only when added after toBuild.
     */
    public void addFlags(int flags) {
        delegateAccount.setFlags(delegateAccount.getFlags() | flags);
    }

    public AccountEntity toBuild() {
        // The receive host auth is looked up or created from the owner's key, and its id is set to
        // -1 before it is attached to the delegate.
        HostAuthEntity hostAuth = hostAuthRepository.getOrCreateHostAuthRecv(ownerAccount.getHostAuthKeyRecv());
        hostAuth.setId(-1L);

        if (nfalResult != null) {
            hostAuth.setNfalToken(nfalResult.toToken());
        }

        delegateAccount.setHostAuthRecv(hostAuth);
        delegateAccount.setEwsUrl(ownerAccount.getEwsUrl());
        delegateAccount.setEwsUseTrustAll(ownerAccount.getEwsUseTrustAll());
        delegateAccount.setMessageFormat(1);
        delegateAccount.setServerType("EWS");
        delegateAccount.setProtocolType(2);
        delegateAccount.setOwnerAccountKey(ownerAccount.getId());

        delegateAccount.setProtocolVersion(ownerAccount.getProtocolVersion());
        delegateAccount.setSyncInterval(-2);
        delegateAccount.setSyncLookback(3);
        // A null photoKey leaves whatever photo key the delegate entity already had.
        if (photoKey != null) {
            delegateAccount.setPhotoKey(photoKey);
        }

        // combined account flag bits for the delegate account
        int flags = 530560;

        delegateAccount.setFlags(flags);
        delegateAccount.setReplySignatureKey(-1L);
        delegateAccount.setNewSignatureKey(accountRepository.getDefaultSignatureId());

        // A non-null display name from the constructor replaces any value set earlier through
        // setDisplayName.
        if (displayName != null) {
            delegateAccount.setDisplayName(displayName);
        }

        // Aliases are joined with commas, so ["sales", "support"] becomes "sales,support"; a null
        // or empty list leaves the alias untouched.
        if (alias != null && !alias.isEmpty()) {
            delegateAccount.setAlias(Joiner.on(",").join(alias));
        }
        return delegateAccount;
    }

    public Set<EWSCapability> getEWSCapability() {
        return ewsCapabilities;
    }

    public void setNfalResult(NFALTokenResult nfalResult) {
        this.nfalResult = nfalResult;
    }

    public void setNfalValue(String value) {
        delegateAccount.setNfalValue(value);
    }
}
