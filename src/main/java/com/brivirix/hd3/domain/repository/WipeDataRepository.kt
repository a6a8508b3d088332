/*
 * Declares data removal for an account: its shared calendar folders, and compliance wipes over an
 * array of mailbox kinds. Only complianceWipe also takes a nullable reason.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity

interface WipeDataRepository {

    fun removeSharedCalendarFolder(account: AccountEntity)

    fun complianceWipe(accountId: Long, emailAddress: String, accountManagerType: String, mailboxKinds: IntArray, reason: String?)

    fun complianceItemsWipe(accountId: Long, emailAddress: String, accountType: String, mailboxKinds: IntArray)
}
