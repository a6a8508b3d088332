/*
 * Holds the dependencies shared by one sync run for a single account and mailbox, so concrete
 * subclasses can build their workers from them: a list of up-sync workers and exactly one
 * down-sync worker. All fields are final and set only in the constructor, which stores each
 * argument as given.
 */
package com.brivirix.hd3.api.imap.worker;

import android.content.Context;

import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.imap.job.AbstractSyncJob;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;

import java.util.List;

public abstract class WorkerManager {

    protected final CommandNotifier notifier;
    protected final Context context;
    protected final AccountEntity account;
    protected final BaseJobSyncAdapter adapter;
    protected final MailboxEntity mailbox;
    protected final AbstractSyncJob.Config config;
    protected final DomainFactory domainFactory;

    public WorkerManager(Context context, CommandNotifier notifier,
                         AccountEntity account, AbstractSyncJob.Config config,
                         MailboxEntity mailboxEntity, BaseJobSyncAdapter adapter, DomainFactory domainFactory) {
        this.context = context;
        this.notifier = notifier;
        this.account = account;
        this.adapter = adapter;
        this.mailbox = mailboxEntity;
        this.config = config;
        this.domainFactory = domainFactory;
    }

    /**
     * Returns a list, so a subclass may supply several up-sync workers for the same mailbox.
     */
    public abstract List<UpSyncWorker> createUpSyncWorker();
    public abstract DownSyncWorker createDownSyncWorker();
}
