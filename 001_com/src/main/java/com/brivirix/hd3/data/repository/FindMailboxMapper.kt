package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Function reference, not a call, so mapping runs only when invoked.
 */
internal val findMailboxMapper = ::mailboxMapper
