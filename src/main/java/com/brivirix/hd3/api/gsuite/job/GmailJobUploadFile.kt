/*
 * Uploads a local file to the user's Google Drive and turns it into a public share link.
 * runInternal creates a Drive client, runs uploadOrGetAttachment and keeps the result in shareLink
 * for callers to read after the job. The upload finds or creates an "Attachments" folder, creates
 * the file inside it, grants anyone read access and wraps the web link with the file's name and
 * size.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.http.InputStreamContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.Permission
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.extension.makeWebLink
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.CloudStorageShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.drive.StorageType
import com.brivirix.hd3.domain.utils.MimeTable

import java.util.Collections

class GmailJobUploadFile(
    context: Context,
    val item: DriveUploadFile,
    notifier: CommandNotifier,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    /**
     * Null until runInternal completes, and stays null if the folder id or the input stream could
     * not be obtained.
     */
    var shareLink: CloudShareLink? = null

    override suspend fun runInternal(account: AccountEntity): Int {
        val drive = createDrive(account)
        shareLink = uploadOrGetAttachment(drive, item)

        // 2 signals that no link was produced; 0 that one was.
        return if (shareLink == null) {
            2
        } else 0
    }

    private fun uploadOrGetAttachment(driveService: Drive, uploadFile: DriveUploadFile): CloudShareLink? {
        val attachmentFolderId = getOrCreateFolder(driveService, "Attachments") ?: return null

        val folderId = attachmentFolderId
        // A null stream ends the upload before any file is created, though the folder may already
        // exist.
        val inputStream = uploadFile.file.newBufferedInputStream() ?: return null

        val mimeType = MimeTable.getMimeType(uploadFile.displayName)

        // File's metadata.
        val fileMetadata = File()
        fileMetadata.name = uploadFile.displayName
        fileMetadata.parents = Collections.singletonList(folderId)

        val mediaContent = InputStreamContent(mimeType, inputStream)
        // The returned File supplies the id that the permission call below needs.
        val file = driveService.files().create(fileMetadata, mediaContent).execute()
        // An "anyone"/"reader" permission lets anybody holding the link open the file without
        // being granted access one by one.
        val userPermission = Permission()
            .setType("anyone")
            .setRole("reader")

        driveService.permissions().create(file.id, userPermission).execute()

        return CloudStorageShareLink(
            file.makeWebLink(),
            uploadFile.displayName,
            uploadFile.size.toLong(),
            StorageType.GoogleDrive,
            uploadFile.file.contentUri.toString(),
            uploadFile.file
        )
    }


    /**
     * Returns the id of a non-trashed folder with this name, creating one when the search finds
     * none. Errors are logged and rethrown, so the caller sees the original exception.
     */
    private fun getOrCreateFolder(driveService: Drive, name: String): String? {
        try {
            val fileList = driveService.files().list().run {
                q = "mimeType='application/vnd.google-apps.folder' and name='$name' and trashed=false"
                corpora = "user"
                execute()
            }

            return if (fileList == null || fileList.getFiles().isNullOrEmpty()) {
                val fileMetadata = File()
                fileMetadata.name = name
                fileMetadata.mimeType = "application/vnd.google-apps.folder"

                driveService.files().create(fileMetadata)
                    .setFields("id")
                    .execute()
                    .id
            } else {
                // Prefer a folder placed directly under the root
                val folder = fileList.files.find {
                    // With two matches where only the second has parents ["root"], the second is
                    // chosen; if none sits at the root, the first match is used.
                    it.parents != null && it.parents.size == 1 && it.parents[0] == "root"
                } ?: fileList.files[0]

                folder.id
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
            throw e
        }
    }
}
