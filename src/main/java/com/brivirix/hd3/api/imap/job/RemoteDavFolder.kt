/*
 * Pairs a remote DavFolder with its change type, which can be reassigned later.
 */
package com.brivirix.hd3.api.imap.job

import com.brivirix.hd3.domain.model.ChangeType
import com.rework.foundation.model.calcarddav.DavFolder

data class RemoteDavFolder(val item: DavFolder, var changeType: ChangeType)
