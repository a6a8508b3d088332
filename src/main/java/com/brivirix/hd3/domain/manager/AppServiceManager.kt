/*
 * Reports, as a Boolean, whether an account has the message with this server id.
 */
package com.brivirix.hd3.domain.manager

interface AppServiceManager {
    fun findMessage(accountId: Long, messageServerId: String): Boolean
}
