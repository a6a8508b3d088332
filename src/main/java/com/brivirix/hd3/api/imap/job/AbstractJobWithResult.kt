/*
 * Adds to AbstractJob an abstract resultItem property that each subclass must supply and may leave
 * null.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.ResponseResultItem

abstract class AbstractJobWithResult(
    context: Context,
    notifier: CommandNotifier,
    domainFactory: DomainFactory
) : AbstractJob(context, notifier, domainFactory) {
    abstract val resultItem: ResponseResultItem?
}
