/*
 * Contract for compliance settings: restoring a stored NxCompliance for an account entity, an id
 * or the guest user, creating new ones, downloading one from a config URL, and running
 * doCompliance per account. It also keeps a master email address and filters mailbox name sets
 * against a compliance.
 */
package com.brivirix.hd3.domain.repository;

import android.accounts.Account;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.exception.ComplianceException;
import com.brivirix.hd3.domain.restriction.NxCompliance;
import com.brivirix.hd3.domain.restriction.NxGlobalCompliance;
import com.brivirix.hd3.domain.status.InlineImageFetchMethod;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ComplianceRepository {

    NxGlobalCompliance restoreGlobalCompliance();

    NxCompliance restoreCompliance(@NotNull AccountEntity accountEntity);

    NxCompliance restoreCompliance(@NotNull String id);

    NxCompliance restoreGuestCompliance();

    NxCompliance createCompliance();

    NxCompliance createGuestCompliance();

    NxCompliance createGuestCompliance(final NxCompliance guestUserCompliance);

    InlineImageFetchMethod getInlineFetchMethod();

    /**
     * ComplianceException is the only checked exception declared anywhere in this contract.
     */
    NxCompliance downloadAppConfig(@NotNull final String configUrl) throws ComplianceException;

    NxCompliance doCompliance(@NotNull String accountId, String connectedAccountId, boolean isMainAccount);

    void removeCompliance(@NotNull String id);

    void clearMasterEmail();

    String getMasterEmail();

    void setMasterEmail(String masterAddress);

    Set<String> filterComplianceMailboxes(Set<String> fullboxes, NxCompliance compliance);

    /**
     * Takes the platform android.accounts.Account alongside the app's own AccountEntity.
     */
    Set<String> getAuthsToSyncWithCompliance(Account amAccount, AccountEntity accountEntity);
}
