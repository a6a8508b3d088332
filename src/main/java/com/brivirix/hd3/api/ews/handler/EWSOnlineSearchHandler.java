/*
 * Runs a paged EWS message search for a mailbox and returns the number of results for the caller.
 * It resolves the target folder's server id ("0" for a whole-mailbox search) and builds an
 * EWSJobFindMessage for the requested range. While the job runs, it marks the account's type-8
 * mailbox with sync status 4, then always writes back status 0 with a last-sync result and the
 * count. A static counter carries a derived count from one page request to the next.
 */
package com.brivirix.hd3.api.ews.handler;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.ops.SearchMessageOperation;
import com.brivirix.hd3.api.ews.exception.EWSCommonException;
import com.brivirix.hd3.api.ews.job.EWSJobFindMessage;
import com.brivirix.hd3.api.ews.ops.EWSOperations;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.ISearchParams;
import com.brivirix.hd3.domain.model.SearchFilter;
import com.brivirix.hd3.domain.model.search.SearchSyntax;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class EWSOnlineSearchHandler extends EWSOperations implements SearchMessageOperation {
    private static final String TAG = "EWSOnlineSearch";
    /**
     * Static, so it is shared by every handler instance. It holds the count derived from the end
     * index when the job reports no total, and it is reused when a later page ends the range at
     * index 0.
     */
    private static int sEndOfRangeCount = 0;
    private final MailboxRepository mMailboxRepo;

    public EWSOnlineSearchHandler(Context context, AccountEntity account, CommandAlarm commandAlarm, DomainFactory domainFactory) {
        super(context, account, commandAlarm, domainFactory);
        mMailboxRepo = domainFactory.getMailboxRepository();
    }

    @Override
    public int searchMailbox(@NotNull ISearchParams searchParams, final long destMailboxId) {
        int res = 0;
        int offset = searchParams.getOffset();
        int limit = searchParams.getLimit();
        final String filter = searchParams.getFilter();
        final long mailboxId = searchParams.getMailboxId();
        // Offset 0 marks a new search, which is passed to the job as the rebuild flag and also
        // resets the shared counter below.
        final boolean isRebuild = (offset == 0) ? true : false;
        final boolean isDeepTraversal = searchParams.getIncludeChildren();
        searchParams.getUUID();
        final Date startDate = searchParams.getStartDate();
        final Date endDate = searchParams.getEndDate();

        if (offset == 0) {
            sEndOfRangeCount = 0;
        }

        // Searches the given mailbox, or the entire mailbox ("0") when the
        // search is not limited to a single real mailbox.
        int offsetFrom = 0;
        int offsetTo = 0;
        String serverId = "0";
        MailboxEntity mb = mMailboxRepo.getMailbox(mailboxId);
        // Only a search limited to a real, non-virtual mailbox needs that folder's server id.
        // Otherwise serverId stays "0".
        if (!searchParams.getEntireMailbox() && !MailboxEntity.isVirtualMailbox(mailboxId)) {
            // A type-8 target is replaced by the account's type-0 mailbox before the checks below.
            if (mb != null && mb.getType() == 8) {
                mb = mMailboxRepo.getMailboxByAccountIdAndType(mAccount.getId(), 0);
            }

            if (mb == null) {
                LogTimber.tag(TAG, mAccount.getId()).w("Search target mailbox is none", new Object[0]);
                return 0;
            }

            if (mb.getType() == 4
                    || mb.getType() == 3
                    || mb.getType() == 8) {
                LogTimber.tag(TAG, mAccount.getId()).w("Specific mailbox searching is not supported", new Object[0]);
                return 0;
            }
            serverId = mb.getServerId();
        }

        offsetFrom = offset;
        // The range is inclusive. For example, offset 20 and limit 10 give 20..29.
        offsetTo = (offset + limit) - 1;
        final String xmlFilter = SearchFilter.get(filter);
        final SearchSyntax queryParser = new SearchSyntax(xmlFilter);
        EWSJobFindMessage job = new EWSJobFindMessage(
                mContext,
                this,
                mAccount,
                serverId,
                queryParser,
                isDeepTraversal,
                startDate,
                endDate,
                offsetFrom,
                offsetTo,
                isRebuild,
                mDomainFactory
        );

        int status = 0;

        // If the account has no type-8 mailbox, 0 is returned before the job runs or any status is
        // written.
        final MailboxEntity searchMailbox = mMailboxRepo.getMailboxByAccountIdAndType(mAccount.getId(), 8);
        if (searchMailbox == null) {
            return 0;
        }

        try {
            // Status 4 is held only for the duration of the run. The finally block sets it back to
            // 0 even when the job throws.
            mMailboxRepo.updateSyncStatus(searchMailbox, 4);
            status = job.run(mAccount, getProperties());
        } catch (EWSCommonException e) {
            // The exception's status code replaces the job status, so the finally block treats it
            // as a failure unless it is 0.
            status = e.getStatusCode();
        } catch (Exception e) {
            status = EmailServiceStatus.UNSPECIFIED_EXCEPTION;
            e.printStackTrace();
        } finally {
            int lastSyncResult = 107;
            if (isSuccess(status)) {
                LogTimber.tag(TAG).v("searchMailbox() #1." + status + ", total:" + job.getTotalCount() + ",lastIndex:" + job.getEndIndex() +  ",sEndOfRangeCount:" + sEndOfRangeCount);
                // If the end index is 0, the count is the remembered counter when the range has
                // ended, and 0 otherwise. With no total but an end index, the count is endIndex +
                // 1 (for example, 49 gives 50) and is remembered.
                if (job.getEndIndex() == 0) {
                    if (job.isEndRange()) {
                        res = sEndOfRangeCount;
                    } else {
                        res = 0;
                    }
                } else {
                    if (job.getTotalCount() == 0 && job.getEndIndex() > 0) {
                        res = job.getEndIndex() + 1;
                        sEndOfRangeCount = res;
                    } else {
                        res = job.getTotalCount();
                    }
                }

                // The result is 107 when the range ended or nothing was found, and 0 when the page
                // end fits in the count. For example, offsetTo 24 with a count of 50 gives 0,
                // while a count of 10 leaves 107.
                if (job.isEndRange() || res == 0) {
                    lastSyncResult = 107;
                } else if (offsetTo <= res) {
                    lastSyncResult = 0;
                }

            } else {
                // On failure the result is 106 and res stays 0.
                lastSyncResult = 106;
            }

            long syncTime = System.currentTimeMillis();
            mMailboxRepo.updateSyncStatus(searchMailbox, 0, lastSyncResult, res, syncTime);
        }
        return res;
    }

    /**
     * Only status 0 counts as success.
     */
    private boolean isSuccess(final int status) {
        return status == 0;
    }
}
