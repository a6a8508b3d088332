package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Separate name only; behaviour always matches the other refs built on mailboxMapper.
 */
internal val mailboxRefForPushOnly = ::mailboxMapper
