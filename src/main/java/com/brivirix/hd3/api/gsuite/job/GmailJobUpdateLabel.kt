/*
 * Recolors one Gmail label by building a Label that holds only a LabelColor with the given
 * background and text colors, then patching the label whose id is the mailbox's server id.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.services.gmail.model.Label
import com.google.api.services.gmail.model.LabelColor
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class GmailJobUpdateLabel(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val mailbox: MailboxEntity,
    private val bgColor: String,
    private val textColor: String
) : AbstractJob(context, notifier, factory) {

    override suspend fun runInternal(account: AccountEntity): Int {
        val gmail = createGmail(account)
        val label = Label().apply {
            val labelColor = LabelColor()
            labelColor.textColor = textColor
            labelColor.backgroundColor = bgColor
            this.color = labelColor
        }
        // Patch changes only the fields set on the body, so the label's name and other settings
        // stay as they are; any error from execute propagates instead of becoming a return code.
        gmail.users().labels().patch("me", mailbox.serverId, label).execute()
        return 0
    }
}
