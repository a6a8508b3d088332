/*
 * Gives chat items a common server-side identifier.
 */
package com.brivirix.hd3.domain.entity

interface ChatBaseItem {

    val serverId: String
}
