package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Points at mailboxMapper itself, so every call runs its current code.
 */
internal val mailboxRefForPushMailboxes = ::mailboxMapper
