package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.mapper.mailboxMapper

/**
 * Type comes from mailboxMapper's signature, so changing that signature changes this value's type.
 */
internal val mailboxRefByAccountIdAndType = ::mailboxMapper
