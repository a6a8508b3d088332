/*
 * Contract for a deferred step that has an id and a command code and is run against a Context and
 * a mailbox, reporting success as a boolean.
 */
package com.brivirix.hd3.domain.model.collector;

import android.content.Context;

import com.brivirix.hd3.domain.entity.MailboxEntity;

public interface IPostProcess {
    int COMMAND_UPDATE = 0;

    long getId();
    int getCommand();

    boolean process(final Context context,
                 final MailboxEntity mailbox);
}
