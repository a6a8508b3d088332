package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Separate name lets this query take another mapper without touching the rest.
 */
internal val getAccountIdAndServerIdMapper = ::mailboxMapper
