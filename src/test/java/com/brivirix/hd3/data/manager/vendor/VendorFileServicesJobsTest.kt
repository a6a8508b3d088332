/*
 * Runs the vendor file services against the vendor replacement server: company logos, office
 * notes, the message vault and attachment uploads to mail storage. A fresh replacement, with its
 * own factory and server, is made per test instance and closed after each test. Each test calls a
 * factory manager and then checks both the result it returns and the server's recorded state.
 */
package com.brivirix.hd3.data.manager.vendor

import com.brivirix.hd3.domain.manager.ingestDeleteMessages
import com.brivirix.hd3.domain.manager.ingestRestoreMessages
import com.brivirix.hd3.domain.model.DeleteRequest
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.drive.StorageType
import com.brivirix.hd3.domain.model.officenote.OfficeNoteLogin
import com.brivirix.hd3.domain.model.officenote.toItem
import com.rework.foundation.model.companylogo.CompanyLogoConfig
import com.rework.foundation.model.vault.IngestData
import com.rework.replacement.VendorReplacement
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VendorFileServicesJobsTest {
    private val vendor = VendorReplacement()
    private val factory = vendor.factory

    @After
    fun stop() = vendor.close()

    @Test
    fun theCompanyLogoIsDownloadedOnceAndThenReadFromTheDatabase() = runBlocking {
        val image = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        val workspace = vendor.server.platform.workspaceId.toString()
        vendor.server.logo.setLogo(vendor.server.platform.workspaceId, "acme.example", image)
        val config = CompanyLogoConfig(vendor.server.url + "logo/", workspace)

        val logo = factory.nFALManager.createCompanyLogoManager(config).getCompanyLogo("acme.example")!!
        val again = factory.nFALManager.createCompanyLogoManager(config).getCompanyLogo("acme.example")

        assertArrayEquals(image, File(logo.path!!).readBytes())
        assertEquals(logo, again)
        assertEquals(1, vendor.server.logo.downloads)
        assertEquals(logo.path, factory.companyLogoRepository.getCompanyLogo("acme.example")!!.filePath)
        // A domain with no logo on the server still returns a result, but with a null path. After
        // clearLetterPhotoItems, the repository has no entry for that domain.
        assertNull(factory.nFALManager.createCompanyLogoManager(config).getCompanyLogo("plain.example")!!.path)
        factory.companyLogoRepository.clearLetterPhotoItems()
        assertNull(factory.companyLogoRepository.getCompanyLogo("plain.example"))
    }

    @Test
    fun anOfficeNoteIsCreatedListedAndReadBack() = runBlocking {
        val notes = factory.createOfficeNoteManager(vendor.server.url + "officenote/auth/", vendor.server.url + "officenote/api/")
        notes.login(OfficeNoteLogin("ann", "secret"))
        val space = notes.getSpaces().single()

        val minutes = notes.createDocument(space.uuid, null, "Minutes")
        val march = notes.createDocument(space.uuid, minutes.uuid, "March")

        assertEquals(listOf("Minutes"), notes.getPages(space.uuid, null).map { it.title })
        assertEquals(listOf("March"), notes.getPages(space.uuid, minutes.uuid).map { it.title })
        val read = notes.getDocument(march.uuid)
        assertEquals(march, read)
        assertEquals("Minutes", read.toItem().pagePath)
        // Logging in stores the username in preferences.
        assertEquals("ann", factory.preferenceRepository.officeNoteLogin!!.username)
    }

    @Test
    fun aMessageIngestedInTheVaultIsDeletedRestoredAndDeletedForGood() = runBlocking {
        val vault = vendor.server.vault.messages
        assertTrue(factory.nFALManager.createVaultManager().ingestData(IngestData("Hello", "Hi there", "bo@example.org", vendor.email,
            listOf(vendor.email), emptyList(), "m1", "Mon, 2 Mar 2026 10:00:00 +0000")))
        val controller = factory.aiIntelligenceController

        controller.ingestDeleteMessages(vendor.email, listOf("m1"), DeleteRequest.SoftDelete)
        assertTrue(vault.getValue(vendor.email).getValue("m1").getBoolean("deleted"))
        controller.ingestRestoreMessages(vendor.email, listOf("m1"))
        assertFalse(vault.getValue(vendor.email).getValue("m1").has("deleted"))
        controller.ingestDeleteMessages(vendor.email, listOf("m1"), DeleteRequest.HardDelete)
        assertTrue(vault.getValue(vendor.email).isEmpty())
    }

    @Test
    fun anAttachmentGoesUpToTheMailStorageOnceAndItsLinkAsksForThePassword() = runBlocking {
        val file = factory.fileManager.createCacheTempFile("big.bin")
        file.newBufferedOutputStream().use { it.write("a large attachment".toByteArray()) }
        val uploader = factory.createCloudStorageUploaderManager()

        val link = uploader.uploadFile(StorageType.RendaVanStorage, DriveUploadFile("big.bin", file), AttachmentLinkShareOptions(password = "pw"),
            { _, _ -> }, { _, e -> throw e })!!.single()

        // The share link answers 403 without the password and serves the file when the password is
        // passed as a query parameter.
        assertEquals(403, (URL(link.url).openConnection() as HttpURLConnection).responseCode)
        assertEquals("a large attachment", String(URL(link.url + "?password=pw").readBytes()))
        // The file's URI cannot be uploaded again until clearUpload forgets it.
        assertFalse(uploader.canUpload(file.contentUri))
        uploader.clearUpload(file.contentUri)
        assertTrue(uploader.canUpload(file.contentUri))
    }
}
