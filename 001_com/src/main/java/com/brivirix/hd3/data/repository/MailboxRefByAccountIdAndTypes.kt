package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Same function reference as mailboxRefByAccountIdAndType, so changes to mailboxMapper affect
 * both.
 */
internal val mailboxRefByAccountIdAndTypes = ::mailboxMapper
