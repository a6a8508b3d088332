package com.rework.foundation.service.mailstorage.manager

import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.RendaVanStorageShareLink
import com.brivirix.hd3.domain.platform.cypher.file.IFile

/** Client of the mail storage service, where large attachments go up and are shared by link. */
interface MailStorageManager {
    /** Uploads [file] as [name] and gives the link that shares it as [options] say. */
    suspend fun upload(name: String, file: IFile, options: AttachmentLinkShareOptions): RendaVanStorageShareLink
}
