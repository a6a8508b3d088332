/*
 * Declares the contract for scheduled-email data: suspending loads from a manager, from polling or
 * by forced refresh, lookups by id, status, sender, account or paged query, and status counts. It
 * also covers non-suspending polling control and cache inspection. Which source fills the data,
 * and when, is left to the implementing class.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.virtual.Conversation
import com.rework.foundation.model.schedulesend.EmailStatusCounts
import com.rework.foundation.model.schedulesend.ScheduledEmail
import com.rework.foundation.model.schedulesend.ScheduledEmailListQuery
import com.rework.foundation.model.schedulesend.ScheduledEmailListResult
import com.rework.foundation.model.schedulesend.ScheduledEmailStatus

/**
 * Schedule Send 예약 메일 데이터 Repository
 */
interface ScheduleSendRepository {

    /**
     * 매니저로부터 데이터 로드
     */
    suspend fun loadFromManager(): List<ScheduledEmail>

    /**
     * 폴링 데이터 로드
     */
    suspend fun loadFromPolling(): List<ScheduledEmail>

    /**
     * 강제 데이터 갱신
     */
    suspend fun refreshData(): List<ScheduledEmail>?

    suspend fun getEmails(accountId: Long): List<Conversation>?

    suspend fun getEmailList(query: ScheduledEmailListQuery): ScheduledEmailListResult

    /**
     * The result is nullable, so callers must handle an id with no match.
     */
    suspend fun getEmail(emailId: String): ScheduledEmail?

    suspend fun getEmailStatusCounts(force: Boolean): EmailStatusCounts

    suspend fun getAllEmails(): List<ScheduledEmail>

    suspend fun getEmailsByStatus(status: ScheduledEmailStatus): List<ScheduledEmail>

    suspend fun getEmailsBySender(senderEmail: String): List<ScheduledEmail>

    /**
     * 폴링 시작/중단
     */
    fun startPolling()
    /**
     * These functions do not suspend, so they can be called outside a coroutine.
     */
    fun stopPolling()

    /**
     * 캐시 데이터 관리
     */
    fun clearCache()
    fun isLoaded(): Boolean
    /**
     * Like isLoaded, this is a synchronous check on the cache and can be called without a
     * coroutine.
     */
    fun getCacheSize(): Int
}
