/*
 * work runs on the service first. It picks the folders to search, runs FindItem on each with the
 * same ordered view, merges the hits newest first, cuts out the requested page and fetches the
 * full messages, recording the total count, the end-of-range flag and the next offset along the
 * way. parseElement runs afterwards: it converts each fetched message and saves them all to the
 * search folder in one call. The getters mean something only after a run has finished.
 */
package com.brivirix.hd3.api.ews.job;

import android.content.Context;

import com.brivirix.hd3.api.base.job.EmailAdapterHelper;
import com.brivirix.hd3.api.base.job.SearchMessageRepository;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.converter.toeas.EwsToEasEmailSyncData;
import com.brivirix.hd3.api.ews.exception.EWSResponseException;
import com.brivirix.hd3.api.ews.task.EWSTask;
import com.brivirix.hd3.api.ews.task.EWSTaskDownSyncFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.model.EASVersion;
import com.brivirix.hd3.domain.model.search.SearchSyntax;
import com.brivirix.hd3.domain.model.search.SearchSyntaxQueryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.search.SortDirection;
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.core.response.GetItemResponse;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;

/**
 * A server search (FindItem with the query as its query string) over one folder, with the folders
 * below it for a deep search, or over the whole mailbox (its root folder and all below it) when the
 * folder is "0", for the found messages offsetFrom to offsetTo, newest first; those found are
 * fetched and stored in the account's search folder (emptied first when the search is rebuilt).
 */
public class EWSJobFindMessage extends EWSJobOperation {
    private final AccountEntity mAccount;
    private final String mServerId;
    private final SearchSyntax mQuery;
    private final boolean mDeepTraversal;
    private final Date mStartDate;
    private final Date mEndDate;
    private final int mOffsetFrom;
    private final int mOffsetTo;
    private final boolean mRebuild;
    /**
     * Filled by work with the page's fetched messages and read by parseElement. It is never
     * cleared, so one object serves one run.
     */
    private final List<EmailMessage> mFound = new ArrayList<>();
    /**
     * Summed over every searched folder's FindItem total, so it counts all matches, not just the
     * ones fetched.
     */
    private int mTotalCount;
    private int mEndIndex;
    /**
     * offsetFrom plus the size of the page actually cut, before date filtering. For example,
     * offsets 0..24 with 10 merged hits give 10.
     */
    private int mNextOffset;
    private boolean mEndRange;

    public EWSJobFindMessage(Context context, CommandNotifier notifier, AccountEntity account, String serverId,
                             SearchSyntax query, boolean isDeepTraversal, Date startDate, Date endDate,
                             int offsetFrom, int offsetTo, boolean isRebuild, DomainFactory factory) {
        super(context, notifier, factory, EWSCommandBase.EWSCommand.FIND_ITEM);
        mAccount = account;
        mServerId = serverId;
        mQuery = query;
        mDeepTraversal = isDeepTraversal;
        mStartDate = startDate;
        mEndDate = endDate;
        mOffsetFrom = offsetFrom;
        mOffsetTo = offsetTo;
        mRebuild = isRebuild;
    }

    /** How many messages the server found in all, as it counted them (0 when it didn't). */
    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Where the server's page of found messages ended (its paging offset after the page), 0 when
     * none was found.
     */
    public int getEndIndex() {
        return mEndIndex;
    }

    /** Whether the server holds no more found messages past this page. */
    public boolean isEndRange() {
        return mEndRange;
    }

    @Override
    int parseElement(EWSTaskResult result) throws EWSResponseException {
        // A non-zero error code returns before anything is deleted or saved, even when the search
        // is being rebuilt.
        if (result.getErrorCode() != 0) {
            return result.getErrorCode();
        }
        long searchMailboxId = mMailboxRepository.getSearchFolderRowId(mAccount.getId());
        // Rebuilding empties the search folder before the new page is saved; without it, the page
        // is added to the messages already there.
        if (mRebuild) {
            mDomainFactory.getMessageRepository().deleteAllMessageByMailboxId(mAccount.getId(), searchMailboxId);
        }
        MailboxEntity searchMailbox = mMailboxRepository.getMailbox(searchMailboxId);
        EmailAdapterHelper helper = new EmailAdapterHelper(mContext, mDomainFactory, null, mAccount, searchMailbox, null,
                mAccount.getEmailAddress(), mAccount.getServerType(), EASVersion.EAS_14_1.doubleValue());
        SearchMessageRepository repository = new SearchMessageRepository(mContext, mDomainFactory);
        EwsToEasEmailSyncData converter = new EwsToEasEmailSyncData(null, null, null, EASVersion.EAS_14_1);
        // The query's text terms, joined by spaces, are stored with each found message as its
        // keyword.
        String keyword = mQuery.toOnlyText(" ");
        List<MessageEntity> messages = new ArrayList<>();
        try {
            for (EmailMessage found : mFound) {
                ApplicationDataElement data = converter.createApplicationDataFrom(found);
                SearchMessageRepository.Param param = new SearchMessageRepository.Param(mAccount, found.getId().getUniqueId(),
                        "2", ClassElement.EMAIL, null, data.mEmail, data.mBody, data.mAttachments, null, null, null,
                        1, true, keyword, found.getIsDraft(), false, false);
                messages.add(repository.createEmailItem(helper, param));
            }
        } catch (Exception e) {
            // Any conversion failure becomes an EWSResponseException, which EWSJob.run reports as
            // an EWSCommonException. Nothing is saved in that case, because saving happens after
            // the loop.
            throw new EWSResponseException(e);
        }
        mDomainFactory.getMessageRepository().saveEmail(messages, mAccount.getId());
        // getEndIndex is therefore 0 when every item on the page was dropped by the date filter or
        // failed to fetch, even if the page itself was not empty.
        mEndIndex = messages.isEmpty() ? 0 : mNextOffset;
        return 0;
    }

    @Override
    protected void work(EWSTask task, EWSTaskResult result) throws Exception {
        try {
            FolderId folder = "0".equals(mServerId) ? new FolderId(WellKnownFolderName.MsgFolderRoot)
                    : FolderId.getFolderIdFromString(mServerId);
            // FindItem searches a folder's own items only, so the folders below it are searched too.
            List<FolderId> folders = new ArrayList<>(Collections.singletonList(folder));
            // A whole-mailbox search always includes every folder below the root, whatever the
            // deep flag says.
            if (mDeepTraversal || "0".equals(mServerId)) {
                // Integer.MAX_VALUE asks for all subfolders in a single FindFolder call.
                FolderView below = new FolderView(Integer.MAX_VALUE);
                below.setTraversal(FolderTraversal.Deep);
                for (Folder subfolder : task.getService().findFolders(folder, below)) {
                    folders.add(subfolder.getId());
                }
            }
            // Each folder's newest found items up to offsetTo, merged newest first, hold the page.
            ItemView view = new ItemView(Math.max(1, mOffsetTo + 1));
            view.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Descending);
            List<Item> items = new ArrayList<>();
            mTotalCount = 0;
            for (FolderId searched : folders) {
                FindItemsResults<Item> found = task.getService().findItems(searched, mQuery.createQuery(SearchSyntaxQueryType.EasFind), view);
                mTotalCount += found.getTotalCount();
                items.addAll(found.getItems());
            }
            // Items whose received time cannot be read get null from received and sort last.
            items.sort(Comparator.comparing(EWSJobFindMessage::received, Comparator.nullsLast(Comparator.reverseOrder())));
            // Both bounds are clamped to the merged size. For example, offsets 20..29 with 25
            // merged hits give items 20..24, and an offsetFrom past the end gives an empty page.
            List<Item> page = items.subList(Math.min(mOffsetFrom, items.size()), Math.min(mOffsetTo + 1, items.size()));
            // The range is at its end when the total across folders fits in offsetTo+1. For
            // example, a total of 25 with offsetTo 24 gives true.
            mEndRange = mTotalCount <= mOffsetTo + 1;
            mNextOffset = mOffsetFrom + page.size();
            List<ItemId> ids = new ArrayList<>();
            for (Item item : page) {
                // The date filter runs after paging, so a page can store fewer messages than its
                // size.
                if (inRange(item.getDateTimeReceived())) {
                    ids.add(item.getId());
                }
            }
            if (!ids.isEmpty()) {
                // One batched GetItem fetches the whole page with the down-sync property set.
                // Failed responses and items that are not mail are skipped rather than failing the
                // job.
                for (GetItemResponse response : task.getService().bindToItems(ids, EWSTaskDownSyncFolderItems.ITEM_PROPERTIES)) {
                    if (response.getResult() == ServiceResult.Success && response.getItem() instanceof EmailMessage) {
                        mFound.add((EmailMessage) response.getItem());
                    }
                }
            }
        } catch (ServiceResponseException e) {
            task.fail(e);
        }
    }

    /**
     * Used as the sort key. It gives null when the received time was not loaded, which
     * getDateTimeReceived reports with ServiceLocalException.
     */
    private static Date received(Item item) {
        try {
            return item.getDateTimeReceived();
        } catch (ServiceLocalException e) {
            return null;
        }
    }

    private boolean inRange(Date received) {
        // A message with no received time is always kept, and a null bound leaves that side open.
        // Both bounds are inclusive, so a message received exactly at mStartDate or mEndDate is
        // kept.
        return received == null || (mStartDate == null || !received.before(mStartDate)) && (mEndDate == null || !received.after(mEndDate));
    }
}
