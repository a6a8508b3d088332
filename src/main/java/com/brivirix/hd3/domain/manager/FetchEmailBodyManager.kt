/*
 * Declares fetching a message body by account and message id, returning a nullable MessageEntity.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity

interface FetchEmailBodyManager {

    fun fetchBody(account: AccountEntity, messageId: Long): MessageEntity?
}
