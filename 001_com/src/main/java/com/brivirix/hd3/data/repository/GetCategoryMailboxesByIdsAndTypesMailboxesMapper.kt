package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Internal, so only this module can use this mapper.
 */
internal val getCategoryMailboxesByIdsAndTypesMailboxesMapper =
    ::mailboxMapper
