/*
 * Pairs optional EAS calendar properties with optional attachments; either one may be null on its
 * own.
 */
package com.brivirix.hd3.api.imap.worker.converter

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement

data class EasProtocolEvent(
    val event: ApplicationDataElement.CalendarProperties?,
    val attachments: AttachmentsElement?
)
