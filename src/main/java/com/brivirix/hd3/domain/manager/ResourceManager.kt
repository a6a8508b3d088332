/*
 * Declares access to a StringManager, mailbox names by type, and raw resource bytes.
 */
package com.brivirix.hd3.domain.manager

interface ResourceManager {
    fun asStringManager(): StringManager
    fun getMailboxName(type: Int) : String
    fun loadResource(path: String): ByteArray?
}
