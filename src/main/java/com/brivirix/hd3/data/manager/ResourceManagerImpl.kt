package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.manager.ResourceManager
import com.brivirix.hd3.domain.manager.StringManager
import kotlinx.coroutines.runBlocking

/** Mailbox names from the string resources; resource files through the file manager. */
class ResourceManagerImpl(
    private val stringManager: StringManager,
    private val fileManager: FileManager
) : ResourceManager {

    override fun asStringManager(): StringManager = stringManager

    /** The name of a well-known mailbox type; empty for any other type. */
    override fun getMailboxName(type: Int): String =
        runBlocking { stringManager.getFolderDisplayNameByMailboxType(type, 0, "") }

    override fun loadResource(path: String): ByteArray? = fileManager.openResourceStream(path)?.use { it.readBytes() }
}
