/*
 * EWSJobSyncProxy calls makeupSyncCommand with the folder's sync state and class, and it picks a
 * task and its matching command by mSyncMode. UpSync sends the local changes, Availability reads a
 * shared owner's free/busy over the repository's time window, and any other mode syncs down from
 * the server. Config supplies the window size per class, and it is used only for the down sync.
 */
package com.brivirix.hd3.api.ews.job;

import android.content.Context;

import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.command.EWSCommandGeneral;
import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.api.ews.task.EWSTask;
import com.brivirix.hd3.api.ews.task.EWSTaskDownAvailabilityFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskDownSyncFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskUpSyncFolderItems;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager;
import com.brivirix.hd3.domain.model.ews.EWSClassType;
import com.brivirix.hd3.domain.model.ews.EWSMailboxInfo;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import kotlin.Pair;

/**
 * The sync of one EWS folder, in the mode its adapter asks for: the local changes go up, the
 * server's changes come down a window at a time (SyncFolderItems from the folder's sync key), or a
 * calendar shared as free/busy only is read through its owner's availability.
 */
public class EWSJobSyncFolderItems extends EWSJobSyncProxy {
    /**
     * Read only in the down-sync branch, to get the window size for the folder's class.
     */
    private final Config mConfig;

    public EWSJobSyncFolderItems(Context context, CommandNotifier notifier, BaseJobSyncAdapter syncAdapter,
                                 MailboxEntity mailbox, FocusedInboxSyncManager focusSyncManager,
                                 DomainFactory factory, Config config) throws IOException {
        super(context, notifier, syncAdapter, mailbox, focusSyncManager, factory);
        mConfig = config;
    }

    @Override
    protected EWSCommandBase<EWSRequest, EWSResponse> makeupSyncCommand(Properties prop, BaseJobSyncAdapter syncAdapter,
                                                                      String syncState, String klass, MailboxEntity mailbox) {
        // The match ignores case, so "calendar" gives IPFAppointment, while "Contacts" or any
        // other class is treated as IPFNote.
        EWSClassType classType = "Calendar".equalsIgnoreCase(klass) ? EWSClassType.IPFAppointment : EWSClassType.IPFNote;
        // A null or "0" sync state means there is no earlier state. Only the down-sync task
        // receives this normalized value; the other two tasks get the raw syncState.
        String state = syncState == null || "0".equals(syncState) ? null : syncState;
        EWSTask task;
        EWSCommandBase.EWSCommand command;
        switch (mSyncMode) {
            case UpSync:
                task = new EWSTaskUpSyncFolderItems(mContext, mDomainFactory, mailbox, syncState, classType, syncAdapter);
                command = EWSCommandBase.EWSCommand.UP_SYNC_FOLDER_ITEMS;
                break;
            case Availability:
                EWSMailboxInfo info = mailbox.getEwsInfo();
                // The time window comes from a repository-wide setting, so it is the same for
                // every mailbox.
                Pair<Date, Date> window = mDomainFactory.getEWSRepository().getUserAvailabilityTimeWindow();
                task = new EWSTaskDownAvailabilityFolderItems(mContext, mDomainFactory,
                        info == null ? "" : info.getSharedUserAddress(), window.getFirst(), window.getSecond(), syncState);
                command = EWSCommandBase.EWSCommand.GET_USER_AVAILABILITY;
                break;
            default:
                task = new EWSTaskDownSyncFolderItems(mContext, mDomainFactory, mailbox.getServerId(), state,
                        mConfig.build(klass).getWindowSize(), classType);
                command = EWSCommandBase.EWSCommand.SYNC_FOLDER_ITEMS;
                break;
        }
        return new EWSCommandGeneral(mDomainFactory, prop, task, command);
    }
}
