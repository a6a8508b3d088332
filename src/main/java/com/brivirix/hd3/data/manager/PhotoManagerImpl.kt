package com.brivirix.hd3.data.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.AvatarManager
import com.brivirix.hd3.domain.manager.PhotoManager
import com.brivirix.hd3.domain.model.contact.GmailPhoto
import okhttp3.Request
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * People's photos by address, kept as files under the app's files folder (photos/, named by a hash
 * of the address) and in memory once read; a photo's key is a hash of its bytes.
 */
internal class PhotoManagerImpl(private val domainFactory: DomainFactory) : PhotoManager {
    private val cache = ConcurrentHashMap<String, ByteArray>()

    private fun file(emailAddress: String) = File(File(domainFactory.fileManager.filesDir, "photos").apply { mkdirs() }, hash(emailAddress.lowercase().toByteArray()))

    override fun getPhoto(emailAddress: String): ByteArray? =
        cache[emailAddress.lowercase()] ?: file(emailAddress).takeIf { it.exists() }?.readBytes()?.also { cache[emailAddress.lowercase()] = it }

    /** Downloads the photos the mailbox's contacts point at and hands them to the contacts. */
    override fun downloadPhotos(mailbox: MailboxEntity) {
        val photos = domainFactory.contactsRepository.findRequestPhotoData(mailbox).mapNotNull { (id, url) ->
            runCatching {
                SharedOkHttpClient.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.bytes()?.takeIf { response.isSuccessful }?.let { GmailPhoto(id, it, url) }
                }
            }.getOrNull()
        }
        if (photos.isNotEmpty()) domainFactory.contactsProvider.updateGmailPhotoData(photos)
    }

    override fun updateAccountPhoto(emailAddress: String, photoData: String?): String? =
        updateAccountPhoto(emailAddress, photoData?.takeIf { it.isNotBlank() }?.let { Base64.decode(it, Base64.DEFAULT) })

    override fun updateAccountPhoto(emailAddress: String, photoData: ByteArray?): String? {
        clearCachePhoto(emailAddress)
        if (photoData == null || photoData.isEmpty()) {
            file(emailAddress).delete()
            return null
        }
        file(emailAddress).writeBytes(photoData)
        return hash(photoData)
    }

    override fun clearCachePhoto(emailAddress: String) {
        cache.remove(emailAddress.lowercase())
    }

    override fun clearCache() = cache.clear()

    private fun hash(bytes: ByteArray) = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
}

/** Chat members' pictures: the photo kept for their address, decoded. */
internal class AvatarManagerImpl(private val photos: PhotoManager) : AvatarManager {
    override fun findPhoto(chatMember: ChatMemberEntity?): Bitmap? = chatMember?.let { findPhotoLocal(it.name, it.email) }

    override fun findPhotoLocal(displayName: String?, email: String): Bitmap? =
        photos.getPhoto(email)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
