/*
 * Fills in missing RFC822 sizes for one account in two phases. First it counts messages lacking a
 * size and pages through them in batches of up to 100. Each batch runs GmailJobRfc822Size
 * synchronously and its pairs are collected from job.results. After the loop, every nonempty batch
 * is written to the repository, and the method returns how many pairs were written. onProgress is
 * called before the loop and after each batch, and returning false stops fetching, but batches
 * already collected are still saved.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.gsuite.job.GmailJobRfc822Size
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.repository.MessageRepository
import kotlinx.coroutines.runBlocking

class GmailRfc822SizeHandler(
    context: Context?,
    val account: AccountEntity,
    commandAlarm: CommandAlarm?,
    domainFactory: DomainFactory
) : GmailOperation(context, account, commandAlarm, domainFactory) {

    private val messageRepository: MessageRepository = domainFactory.messageRepository

    fun updateRFC822Sizes(onProgress: (current: Int, total: Int) -> Boolean): Int {
        try {
            LogTimber.d("GmailRfc822SizeHandler: Starting RFC822 size update for account ${account.id}")
            
            // 1. Total Count 조회
            val totalMessages = messageRepository.getCountWithoutRFC822Size(account.id)
            
            // With nothing to update, progress is reported as (0, 0) and no job runs.
            if (totalMessages == 0) {
                LogTimber.i("GmailRfc822SizeHandler: No messages need RFC822 size update for account ${account.id}")
                onProgress(0, 0)
                return 0
            }
            
            // Reports the starting point, such as (0, 250), before the first batch.
            onProgress(0, totalMessages)
            LogTimber.i("GmailRfc822SizeHandler: Found $totalMessages messages needing RFC822 size update")
            
            // 2. Batch 로직으로 모든 메시지 처리 (Offset 계속 증가)
            val results = mutableListOf<List<Pair<Long, Long>>>()
            var offset = 0
            val batchSize = 100
            
            // The database is written only after this loop, so the query matches the same rows
            // each time and advancing the offset is what moves through them. For 250 messages the
            // batches are 100, 100 and 50, at offsets 0, 100 and 200.
            while (offset < totalMessages) {
                val currentBatchSize = minOf(batchSize, totalMessages - offset)
                
                LogTimber.d("GmailRfc822SizeHandler: Processing batch: offset=$offset, batchSize=$currentBatchSize")
                
                // 메시지 조회 (항상 같은 조건, offset만 증가)
                val messages = messageRepository.getMessagesWithoutRFC822Size(
                    account.id, 
                    offset, 
                    currentBatchSize
                )
                
                // Ends early if the query returns fewer rows than were counted.
                if (messages.isEmpty()) {
                    LogTimber.w("GmailRfc822SizeHandler: No messages found in batch at offset $offset")
                    break
                }
                
                // RFC822 Size 계산
                val job = GmailJobRfc822Size(mContext, this, messages, mDomainFactory)
                val jobResult = runBlocking { job.run(account) }
                
                // When the job returns a nonzero status the batch contributes an empty list, so
                // nothing from it is written or counted, yet progress still advances past it.
                val batchResults = if (jobResult == 0) {
                    job.results
                } else {
                    emptyList()
                }
                
                results.add(batchResults)
                LogTimber.d("GmailRfc822SizeHandler: Updated RFC822 sizes for ${batchResults.size} messages in batch")
                
                // 진행 상황 업데이트
                val current = minOf(offset + currentBatchSize, totalMessages)
                if (!onProgress(current, totalMessages)) {
                    LogTimber.d("GmailRfc822SizeHandler: User stop")
                    break
                }
                
                // 다음 배치를 위해 offset 증가
                offset += currentBatchSize
            }
            
            // 3. 데이터베이스 업데이트
            var totalSuccessCount = 0
            // Each nonempty batch makes one repository call, so the return value counts written
            // pairs, not totalMessages.
            results.forEach { batch ->
                if (batch.isNotEmpty()) {
                    messageRepository.updateRFC822SizesBatch(batch)
                    totalSuccessCount += batch.size
                }
            }
            
            LogTimber.i("GmailRfc822SizeHandler: RFC822 size update completed. Total success: $totalSuccessCount")
            return totalSuccessCount
            
        } catch (e: Exception) {
            // Exceptions are logged and rethrown unchanged. One thrown during the fetch loop
            // leaves the database untouched, because writes happen only afterward.
            LogTimber.e("GmailRfc822SizeHandler: Error updating RFC822 sizes: ${e.message}")
            throw e
        }
    }
}
