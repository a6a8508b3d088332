/*
 * Reports a compliance change: an action code, an `Int` per data type, and three changed flags.
 */
package com.brivirix.hd3.domain.restriction

interface IComplianceChangeSet {

    fun getAction(): Int

    fun getEmail(): Int

    fun getContacts(): Int

    fun getCalendar(): Int

    fun getTasks(): Int

    fun getNotes(): Int

    fun isChangedCompliance(): Boolean

    fun isSyncChanged(): Boolean

    fun isChanged(): Boolean
}
