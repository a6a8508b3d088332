/*
 * Drives the DirectCloud and Gigapod login, upload and picker paths against a local
 * CloudStorageServer with one user per service. Before each test the preferences point both
 * services at the server and drop any kept login or token, so every test starts signed out.
 * Uploads go through the interactors' executeSync with a temp file made by upload. Results are
 * checked both through the returned link and through the server's own file store.
 */
package com.brivirix.hd3.data.manager.cloud

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.interactors.DirectCloudStorageUploadInteractor
import com.brivirix.hd3.domain.interactor.interactors.DriveUploadInteractor
import com.brivirix.hd3.domain.interactor.interactors.GigapodStorageUploadInteractor
import com.brivirix.hd3.domain.model.cloudstorage.CloudStorageType
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageLogin
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.DirectCloudPickerFile
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailFileData
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.BasePickerFile
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.CloudStoragePickerAPI
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.LoginRequest
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodLoginParameters
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.rework.replacement.cloud.CloudStorageServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CloudStorageJobsTest {
    /**
     * A fresh server is started for each test instance and closed in stop.
     */
    private val server = CloudStorageServer().start()
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory: DomainFactory get() = app.domainFactory

    @Before
    fun pointAtTheServer() {
        runBlocking { app.startJob.join() }
        with(factory.preferenceRepository) {
            directCloudUrl = server.url
            gigapodUrl = server.url
            // Clearing the kept logins and token stops one test's session from carrying into the
            // next.
            directCloudLogin = null
            directToken = null
            gigapodLogin = null
        }
        server.directCloud.addUser("acme", "ann", "secret")
        server.gigapod.addUser("bo", "secret")
    }

    @After
    fun stop() = server.close()

    private fun upload(name: String, text: String): DriveUploadInteractor.Param {
        val file = factory.fileManager.createCacheTempFile(name)
        file.newBufferedOutputStream().use { it.write(text.toByteArray()) }
        // The size given is the string length, which equals the byte count only because the texts
        // are ASCII.
        return DriveUploadInteractor.Param(null, listOf(DriveUploadFile(name, file, text.length)))
    }

    @Test
    fun aFileGoesUpToDirectCloudAndItsLinkOpensTheSameBytes() = runBlocking {
        // The interactor gets no credentials of its own, so the upload relies on what this login
        // keeps.
        assertTrue(factory.cloudStorageManager.login(LoginRequest("app", "key", "acme", "ann", "secret"))!!.success)

        val link = DirectCloudStorageUploadInteractor(factory).executeSync(upload("report.txt", "quarterly numbers")).single()

        assertEquals("report.txt", link.name)
        // Reading the link's URL fetches from the server, so the link must be live and serve the
        // uploaded bytes.
        assertEquals("quarterly numbers", String(URL(link.url).readBytes()))
        assertEquals("quarterly numbers", String(server.directCloud.files("acme", "ann").getValue("report.txt")))
    }

    @Test
    fun aWrongDirectCloudPasswordIsRefusedAndNothingGoesUp() = runBlocking {
        val login = factory.cloudStorageManager.login(LoginRequest("app", "key", "acme", "ann", "guess"))!!

        assertFalse(login.success)
        assertEquals(CloudStorageLogin.RESULT_CODE_LOGIN_FAIL, login.resultCode)
        // A refused login leaves directToken null, and the upload that follows throws instead of
        // sending.
        assertNull(factory.preferenceRepository.directToken)
        val failed = runCatching { DirectCloudStorageUploadInteractor(factory).executeSync(upload("report.txt", "numbers")) }
        assertTrue(failed.isFailure)
        assertTrue(server.directCloud.files("acme", "ann").isEmpty())
    }

    @Test
    fun aFileGoesUpToGigapodAndItsLinkOpensTheSameBytes() = runBlocking {
        assertTrue(factory.gigapodManager.login(GigapodLoginParameters("bo", "secret"))!!.success)

        val link = GigapodStorageUploadInteractor(factory).executeSync(upload("plan.txt", "the five-year plan")).single()

        assertEquals("the five-year plan", String(URL(link.url).readBytes()))
        assertEquals("the five-year plan", String(server.gigapod.files("bo").getValue("plan.txt")))
    }

    @Test
    fun anExpiredSessionIsSignedInAgainWithTheKeptLogin() = runBlocking {
        factory.cloudStorageManager.login(LoginRequest("app", "key", "acme", "ann", "secret"))
        factory.gigapodManager.login(GigapodLoginParameters("bo", "secret"))
        // Expiring every session after login means the next upload meets a rejected session, and
        // it succeeds only if the kept login is used to sign in again.
        server.directCloud.expireSessions()
        server.gigapod.expireSessions()

        assertEquals(1, DirectCloudStorageUploadInteractor(factory).executeSync(upload("a.txt", "one")).size)
        assertEquals(1, GigapodStorageUploadInteractor(factory).executeSync(upload("b.txt", "two")).size)
    }

    /** The first file named [name] under [folder], looked for folder by folder. */
    private suspend fun CloudStoragePickerAPI.find(name: String, folder: BasePickerFile = getRootFolder()): BasePickerFile? =
        getFileList(folder)!!.firstNotNullOfOrNull { if (it.isDirectory) find(name, it) else it.takeIf { file -> file.name == name } }

    @Test
    fun thePickersBrowseToAnUploadedFileAndFetchIt() = runBlocking {
        factory.cloudStorageManager.login(LoginRequest("app", "key", "acme", "ann", "secret"))
        factory.gigapodManager.login(GigapodLoginParameters("bo", "secret"))
        DirectCloudStorageUploadInteractor(factory).executeSync(upload("photo.png", "pixels"))
        GigapodStorageUploadInteractor(factory).executeSync(upload("photo.png", "pixels"))

        // The loop covers every CloudStorageType entry, so each type must have a picker that finds
        // the file uploaded above.
        for (type in CloudStorageType.entries) {
            val picker = factory.getCloudStoragePicker(type)
            val file = picker.find("photo.png")!!
            // downloadFile yields a local path whose contents must equal the uploaded text.
            assertEquals("pixels", File(picker.downloadFile(file)!!.path!!).readText())
        }
        val picker = factory.getCloudStoragePicker(CloudStorageType.DIRECT_CLOUD)
        val photo = picker.find("photo.png") as DirectCloudPickerFile
        // The thumbnail request is keyed by the DirectCloud file id and name, and it is expected
        // back unchanged as a one-item list.
        val thumbnail = ThumbnailFileData(photo.file!!.fileId, "photo.png")
        assertEquals(listOf(thumbnail), picker.getThumbnails(photo.folderNode, listOf(thumbnail)))
    }
}
