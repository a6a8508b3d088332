package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Type is inferred, so an overloaded mailboxMapper would make this reference ambiguous.
 */
internal val getAllMailboxReferenceMapper = ::mailboxMapper
