/*
 * Declares storage for online meeting accounts per OnlineMeetingType, and for meetings saved,
 * restored, confirmed or removed by an identify string with a type and an account or series id. It
 * also keeps a list of active screen ids and sign-in state. Restoring and removing accounts are
 * suspend calls, while the other methods are synchronous.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.OnlineMeetingEntity
import com.brivirix.hd3.domain.model.OnlineMeetingAccount
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType

interface OnlineMeetingRepository {
    fun getActiveScreenIds(): List<String>

    suspend fun restoreAccounts(): List<OnlineMeetingAccount>

    fun hasAccount(type: OnlineMeetingType): Boolean

    suspend fun removeAccount(type: OnlineMeetingType)

    fun updateAccount(account: OnlineMeetingAccount)

    fun clearData()

    /**
     * Nullable, so a type with no stored account gives back null.
     */
    fun loadAccount(type: OnlineMeetingType): OnlineMeetingAccount?

    fun saveOnlineMeeting(identify: String, type: OnlineMeetingType, args: OnlineMeetingArg, result: OnlineMeetingResult)

    fun restoreOnlineMeeting(type: OnlineMeetingType, accountId: Long, identify: String): OnlineMeetingEntity?

    fun removeMeeting(meetingId: Long)

    fun updateTryCount(meeting: OnlineMeetingEntity)

    /**
     * seriesId and result are nullable here, while confirmRemoveOnlineMeeting requires a non-null
     * result.
     */
    fun confirmOnlineMeeting(identify: String, meetingType: OnlineMeetingType, seriesId: Long?, args: OnlineMeetingArg,
                             result: OnlineMeetingResult?)

    fun confirmRemoveOnlineMeeting(seriesId: Long?, meetingType: OnlineMeetingType, meetingResult: OnlineMeetingResult)

    /**
     * Both active screen id methods accept a null identify.
     */
    fun addActiveScreenId(currentIdentify: String?)

    fun removeActiveScreenId(currentIdentify: String?)

    fun getSignInCount(): Int

    fun getSignInMeetingType(): OnlineMeetingType?
}
