/*
 * Resolves one address against the server's directory and returns who it belongs to. run wraps a
 * private task in a RESOLVE_NAMES command signed in as the account. The task stores its answer in
 * a field that run reads once execute has returned.
 */
package com.brivirix.hd3.api.ews.ops

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.ews.command.EWSCommandBase
import com.brivirix.hd3.api.ews.command.EWSCommandGeneral
import com.brivirix.hd3.api.ews.model.EWSUserInfo
import com.brivirix.hd3.api.ews.task.EWSTask
import com.brivirix.hd3.api.ews.task.EWSTaskResultBase
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import microsoft.exchange.webservices.data.core.enumeration.property.EmailAddressKey
import microsoft.exchange.webservices.data.core.enumeration.search.ResolveNameSearchLocation
import microsoft.exchange.webservices.data.misc.OutParam
import microsoft.exchange.webservices.data.property.complex.EmailAddress

/**
 * Looks a user up in the server's directory (ResolveNames), signed in as [account]: the user whose
 * address is [emailAddress], with its directory contact's name and addresses.
 */
class EWSGetUserInfo(
    private val context: Context,
    private val account: AccountEntity,
    private val emailAddress: String,
    private val factory: DomainFactory,
) {
    /** The user, or null when the directory doesn't know the address. */
    fun run(): EWSUserInfo? {
        // The task is kept in a local so its info can be read after the command has run it.
        val task = ResolveTask()
        EWSCommandGeneral(factory, EWSOperations.createProperties(factory, account), task, EWSCommandBase.EWSCommand.RESOLVE_NAMES)
            .execute(CommandNotifier.NoNotifier)
        // Stays null when the task returned early because nothing matched.
        return task.info
    }

    private inner class ResolveTask : EWSTask(context, factory) {
        override val result = EWSTaskResultBase()
        var info: EWSUserInfo? = null

        override fun run() {
            // Asks the directory only, with contact details. Of the resolutions, only one whose
            // mailbox address equals the queried address, ignoring case, is taken; without one the
            // task ends and info stays null.
            val resolution = service.resolveName(emailAddress, ResolveNameSearchLocation.DirectoryOnly, true)
                .firstOrNull { it.mailbox?.address.equals(emailAddress, ignoreCase = true) } ?: return
            val contact = resolution.contact
            // Tries every address key on the contact and keeps each one present; a missing contact
            // yields none.
            val aliases = EmailAddressKey.entries.mapNotNull { key ->
                val found = OutParam<EmailAddress>()
                if (contact?.emailAddresses?.tryGetValue(key, found) == true) found.param?.address else null
            }
            // The queried address comes first and distinct drops repeats, so aliases [A, B] where
            // A is the queried address give [A, B]. The name falls back to the mailbox name, and
            // the photo is always null.
            info = EWSUserInfo(contact?.displayName ?: resolution.mailbox.name, null, (listOf(emailAddress) + aliases).distinct())
        }
    }
}
