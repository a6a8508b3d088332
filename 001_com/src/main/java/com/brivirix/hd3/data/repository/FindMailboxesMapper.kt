package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Same mailboxMapper as the other query mappers, so editing it changes them all.
 */
internal val findMailboxesMapper = ::mailboxMapper
