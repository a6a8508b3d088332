package com.brivirix.hd3.engine

/**
 * Thrown out of [IMailboxSyncHandler.performSync] when a command of higher priority has to run
 * before the mailbox sync may go on.
 */
class HighPriorityCommandException(message: String? = null) : Exception(message)
