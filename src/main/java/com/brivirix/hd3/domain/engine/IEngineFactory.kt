/*
 * Hands out the sync engine service and four EngineWorker handlers: mail sending, EWS scheduling,
 * and IMAP and Gmail push.
 */
package com.brivirix.hd3.domain.engine

import com.brivirix.hd3.domain.service.IEngineService

interface IEngineFactory {
    fun getSyncEngine(): IEngineService
    fun getSendMailHandler(): EngineWorker
    fun getEwsScheduler(): EngineWorker
    fun getImapPushHandler(): EngineWorker
    fun getGmailPushHandler(): EngineWorker
}
