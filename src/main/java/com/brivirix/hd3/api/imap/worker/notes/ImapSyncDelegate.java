/*
 * Fetches structure and body for a batch of messages from one folder, and reports local item ids
 * that are not among the remote messages as deletions to a sync adapter. downloadBatchItems
 * gathers messages through the folder's fetch callback. performDeleteItems matches ids against
 * remote UIDs, has the converter build a sync element and passes it to the adapter under the
 * converter's server id. The folder and the fetch profile are fixed at construction and shared by
 * both methods.
 */
package com.brivirix.hd3.api.imap.worker.notes;

import com.google.common.collect.Lists;
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.imap.exception.ImapResponseException;
import com.brivirix.hd3.api.imap.worker.converter.AbstractEasConverter;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.AttachmentDownloadListener;
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;

import java.io.IOException;
import java.util.List;

import kotlin.text.StringsKt;

public class ImapSyncDelegate {
    private final Folder folder;
    private final FetchProfile fetchProfile;

    public ImapSyncDelegate(Folder folder) {
        this.folder = folder;
        this.fetchProfile = new FetchProfile();
        this.fetchProfile.add(FetchProfile.Item.STRUCTURE);
        this.fetchProfile.add(FetchProfile.Item.BODY);
    }

    /**
     * Returns whatever the callback added by the time fetch returns, keeping the first callback
     * argument rather than the body-bearing one.
     */
    public List<Message> downloadBatchItems(List<Message> chunk) throws MessagingException {
        final List<Message> syncMessages = Lists.newArrayList();

        folder.fetch(
                chunk.toArray(new Message[chunk.size()]),
                fetchProfile,
                new Folder.MessageRetrievalListener() {
                    @Override
                    public void messageRetrieved(Message message, Message messageWithBody) {
                        syncMessages.add(message);
                    }

                    @Override
                    public void loadAttachmentProgress(int progress) {

                    }

                    @Override
                    public AttachmentDownloadListener getLiteralListener() {
                        return null;
                    }
                },
                null);

        return syncMessages;
    }

    public void performDeleteItems(BaseJobSyncAdapter adapter, AbstractEasConverter converter, Message[] remoteItems, List<String> deleted) throws ImapResponseException {
        final List<String> remoteDeleteItems = Lists.newArrayList();
        final List<Message> updateItems = Lists.newArrayList();

        // Each local id is checked against every remote UID, ignoring case: local "ABC" matches
        // remote "abc" and is kept. With an empty remoteItems array, every id in deleted is queued
        // for removal.
        for (String local : deleted) {
            boolean found = false;
            for (Message msg : remoteItems) {
                if (StringsKt.equals(local, msg.getUid(), true)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                remoteDeleteItems.add(local);
            }
        }

        // The converter and adapter run only when there is something to send.
        if (!remoteDeleteItems.isEmpty() || !updateItems.isEmpty()) {
            SyncElement syncElement = converter.execute(null, updateItems, remoteDeleteItems, false);
            try {
                adapter.parse(converter.getServerId(), syncElement);
            } catch (IOException e) {
                e.printStackTrace();
                // A parse IOException is rethrown as an ImapResponseException whose message starts
                // with "IOException : ".
                throw new ImapResponseException(e, "IOException : " + e.getMessage());
            }
        }
    }
}
