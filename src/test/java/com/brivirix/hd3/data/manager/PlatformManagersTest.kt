package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.manager.StringPluralsId
import com.brivirix.hd3.domain.manager.StringResId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlatformManagersTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory

    @Test
    fun aCacheTempFileIsWrittenAndReadBack() {
        val file = factory.fileManager.createCacheTempFile("note", ".txt")
        file.newBufferedOutputStream().use { it.write("hello".toByteArray()) }
        assertEquals("hello", file.newBufferedInputStream().use { String(it.readBytes()) })
        assertEquals(factory.fileManager.cacheDir, File(file.absolutePath).parentFile)
    }

    @Test
    fun aMasterFileIsKeptEncryptedWithTheAppKey() {
        val plain = "attachment body".toByteArray()
        val path = File(factory.fileManager.filesDir, "secret.bin")
        factory.fileManager.newMasterFile(path).newBufferedOutputStream().use { it.write(plain) }
        assertFalse(path.readBytes().contentEquals(plain))
        assertArrayEquals(plain, factory.fileManager.newMasterFile(path).newBufferedInputStream().use { it.readBytes() })
    }

    @Test
    fun stringsAndFolderNamesComeFromTheResources() = runBlocking {
        val strings = factory.stringManager
        assertEquals("Message has been sent.", strings.getString(StringResId.MessageHasBeenSent))
        assertEquals("Sharing 2 files", strings.getQuantityText(StringPluralsId.SharingFilesQuantity, 2))
        assertEquals("Sent", strings.getFolderDisplayNameByMailboxType(MailboxType.TYPE_SENT, 0, "Sent Items"))
        assertEquals("Social", strings.getFolderDisplayName(1, 2, "INBOX"))
        assertEquals("Projects", strings.getFolderDisplayNameByMailboxType(MailboxType.TYPE_MAIL, 0, "Projects"))
        assertEquals("Trash", factory.resourceManager.getMailboxName(MailboxType.TYPE_TRASH))
    }
}
