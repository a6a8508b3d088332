package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Identical to mailboxRefForPushMailboxes; both always resolve to the same mapper function.
 */
internal val mailboxRefForPushMailboxesAlt = ::mailboxMapper
