/*
 * Maps the app's kinds of files onto folders and hands them out as plain paths, URIs or IFile
 * wrappers. A few path builders (attachment, chat, MIME, signature and cache folders) create
 * missing folders as they go, so callers can write at once. All reading goes through open, which
 * uses plain file access for paths and file: URIs and the content resolver for anything else. copy
 * is built on open and feeds the cache, download, save-as and signature flows. Files that must be
 * encrypted are wrapped as MasterSecureFile, with the cypher taken from the provider at that
 * moment; short-lived and in-memory files come from ShortLifeFileFactory.
 */
package com.brivirix.hd3.data.manager

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttachmentFormat
import com.brivirix.hd3.domain.manager.BitmapManager
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.model.ExternalFile
import com.brivirix.hd3.domain.model.FileMeta
import com.brivirix.hd3.domain.model.InlineImage
import com.brivirix.hd3.domain.model.signature.SignatureImageFile
import com.brivirix.hd3.domain.model.virtual.Attachment
import com.brivirix.hd3.domain.platform.MemoryFileData
import com.brivirix.hd3.domain.platform.cypher.file.AttachmentOutputFile
import com.brivirix.hd3.domain.platform.cypher.file.EMLIFile
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.platform.cypher.file.MasterSecureFile
import com.brivirix.hd3.domain.platform.cypher.file.ShortLifeFileFactory
import com.brivirix.hd3.domain.platform.cypher.file.UriIFile
import com.brivirix.nfm.NFMCypher
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app's files: cache and temp files in the cache directory; attachments, chat files, MIME
 * copies and signature images under the files directory. Master files are encrypted with the app's
 * [NFMCypher] (handed in as a provider, since the cypher itself keeps its key files through here).
 */
class FileManagerImpl(
    private val context: Context,
    private val cypher: () -> NFMCypher
) : FileManager {

    /**
     * Fetched from ShortLifeFileFactory.get() on every use rather than held in a field.
     */
    private val shortLife get() = ShortLifeFileFactory.get()

    /**
     * Creates the folder and any missing parents. When the folder already exists, mkdirs returns
     * false; that result is ignored and the same File is returned for chaining.
     */
    private fun File.made(): File = apply { mkdirs() }

    /**
     * Creates only the parent folders, so the file itself can then be opened for writing; a bare
     * name with no parent creates nothing.
     */
    private fun File.withParent(): File = apply { parentFile?.mkdirs() }

    /**
     * The name may hold slashes: "chat/abc" gives cacheDir/chat/abc, with cacheDir/chat created.
     */
    private fun cacheChild(name: String) = File(cacheDir, name).withParent()

    /** A file path or file: URI names a file; any other URI goes through the content resolver. */
    private val Uri.isFile get() = scheme == null || scheme == ContentResolver.SCHEME_FILE

    /**
     * A plain path parsed by Uri.parse has no scheme and is opened directly; a file URI with no
     * path throws on the !! assertion. The resolver may return null.
     */
    private fun open(uri: Uri): InputStream? =
        if (uri.isFile) FileInputStream(uri.path!!)
        else context.contentResolver.openInputStream(uri)

    private fun copy(uri: Uri, target: File): File {
        target.withParent()
        // Overwrites any existing target. When the resolver gives no stream, nothing is written,
        // yet the target is still returned.
        open(uri)?.use { input -> FileOutputStream(target).use { input.copyTo(it) } }
        return target
    }

    override fun newFile(parent: File): IFile = shortLife.newFile(parent)

    override fun createCacheTempFile(prefix: String): IFile = createCacheTempFile(prefix, null)

    /**
     * File.length() is 0 for a missing file; the Long is narrowed to Int.
     */
    override fun getFileLength(file: File): Int = file.length().toInt()

    override fun getUriFileLength(attachmentUri: String): Int {
        val uri = Uri.parse(attachmentUri)
        if (uri.isFile) return getFileLength(File(uri.path!!))
        // The descriptor's length is AssetFileDescriptor.UNKNOWN_LENGTH (-1) when the provider
        // doesn't know it; no descriptor gives 0.
        return context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length.toInt() } ?: 0
    }

    override fun getInputStream(uri: String): InputStream? = openInputStream(Uri.parse(uri))

    /**
     * File.createTempFile puts a random part between prefix and suffix, uses ".tmp" when the
     * suffix is null and rejects prefixes shorter than three characters; the folder is created
     * first.
     */
    override fun createTempFile(prefix: String, suffix: String?, parentFolder: File): IFile =
        shortLife.newPlainFile(File.createTempFile(prefix, suffix, parentFolder.made()))

    override fun createCacheTempFile(prefix: String, suffix: String?): IFile = createTempFile(prefix, suffix, cacheDir)

    /** Secure attachments (flag 0x2000) are kept encrypted with the master key. */
    override fun saveAttachment(input: InputStream, attachment: AttachmentEntity) {
        val file = getAttachmentFilename(attachment.accountKey, attachment.id)
        // The path is accountKey/id under the attachments folder; the IFile chosen here decides
        // whether the bytes are encrypted as they are written.
        val target = if (attachment.isSecureFile()) newMasterFile(file) else newPlainFile(file)
        target.newBufferedOutputStream().use { input.copyTo(it) }
        // Set only after the copy has finished; a failing copy throws and leaves contentUri
        // unchanged.
        attachment.contentUri = Uri.fromFile(file).toString()
    }

    /**
     * A relative path resolves under the cache folder, with its parents created; an absolute one
     * is used as given.
     */
    override fun newCacheFile(cacheParentFolder: File): IFile =
        shortLife.newFile(if (cacheParentFolder.isAbsolute) cacheParentFolder else cacheChild(cacheParentFolder.path))

    /**
     * Example: account 3 and mailbox 17 give filesDir/<storageFolder>/3_17, kept encrypted.
     */
    override fun newStorageFile(accountId: Long, mailboxId: Long, storageFolder: String): IFile =
        newMasterFile(File(File(filesDir, storageFolder).made(), "${accountId}_$mailboxId"))

    override fun getFilesDir(): File = context.filesDir

    override fun newMemory(memoryFileData: MemoryFileData): IFile = shortLife.newMemory(memoryFileData)

    override fun deleteStartsWith(prefix: String) {
        // Matches only top-level cache entries by name, but each match is removed with its whole
        // subtree; when listFiles gives null, nothing happens.
        cacheDir.listFiles { file -> file.name.startsWith(prefix) }?.forEach { it.deleteRecursively() }
    }

    /**
     * The upcast makes the call bind to the factory's InputStream-taking method; the output
     * overload below does the same.
     */
    override fun newSecureStream(bufferedInputStream: BufferedInputStream): BufferedInputStream =
        shortLife.newSecureStream(bufferedInputStream as InputStream)

    override fun newSecureStream(bufferedOutputStream: BufferedOutputStream): BufferedOutputStream =
        shortLife.newSecureStream(bufferedOutputStream as OutputStream)

    override fun newPlainFile(parent: File): IFile = shortLife.newPlainFile(parent.withParent())

    override fun getCacheDir(): File = context.cacheDir

    /**
     * Created on every call, so every attachment path built from it has an existing parent.
     */
    override fun getAttachmentDirectory(accountId: Long): File = File(filesDir, "attachments/$accountId").made()

    /**
     * Unlike the other folder getters, this one does not create the folder.
     */
    override fun getOldSignatureDirectory(accountId: Long): File = File(filesDir, "signature/$accountId")

    override fun openInputStream(signatureImage: String): InputStream? = openInputStream(Uri.parse(signatureImage))

    override fun openInputStream(imageUri: Uri): InputStream? = open(imageUri)

    /**
     * The provider is called for each master file, so the cypher is fetched only when one is made.
     */
    override fun newMasterFile(parent: File): IFile = MasterSecureFile(parent.withParent(), cypher())

    override fun deleteInlineImageAttachment(attachmentId: Long, sourceAccountId: Long) {
        getAttachmentFilename(sourceAccountId, attachmentId).delete()
    }

    override fun deleteAttachments(sourceAccountId: Long, accountId: Long) {
        getAttachmentDirectory(accountId).deleteRecursively()
    }

    /**
     * Replaces backslash, slash, : * ? " < > | and control characters 0x00–0x1f with "_". Example:
     * "a/b:c?.txt" → "a_b_c_.txt".
     */
    override fun normalizeName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\x00-\\x1f]"), "_")

    override fun clearImapSyncCache(crop: String) {
        // Matches any top-level cache entry whose name contains crop anywhere, not just at its
        // start.
        cacheDir.listFiles { file -> file.name.contains(crop) }?.forEach { it.deleteRecursively() }
    }

    override fun encrypted(input: InputStream, output: OutputStream): Long = cypher().encrypted(input, output)

    override fun decrypted(input: FilterInputStream, output: OutputStream) = cypher().decrypted(input, output)

    /**
     * A plain, unencrypted stream that truncates an existing file; the account folder already
     * exists through getAttachmentDirectory.
     */
    override fun openAttachmentOutputStream(accountId: Long, id: Long): OutputStream =
        FileOutputStream(getAttachmentFilename(accountId, id))

    override fun createAttachmentOutFile(accountId: Long, id: Long): AttachmentOutputFile =
        AttachmentOutputFile(context, accountId, id, getAttachmentDirectory(accountId))

    override fun openThumbnailAttachmentUri(accountId: Long, id: Long): OutputStream =
        FileOutputStream(getThumbnailAttachmentFilename(accountId, id))

    /** HEIF images are handed on as a converted bitmap file, as other images can't show them. */
    override fun createFile(uri: Uri, mimeType: String?, bitmapManager: BitmapManager): ExternalFile {
        // A URI with no path segment is named "file".
        val name = uri.lastPathSegment ?: "file"
        val contentUri = if (mimeType == "image/heif" || mimeType == "image/heic") {
            // When the conversion returns null, the original URI stays as the content.
            bitmapManager.convertHeifToBitmap(uri, name) ?: uri
        } else uri
        // The length is measured on the content actually handed on, which for HEIF is the
        // converted file.
        return ExternalFile(uri, name, getUriFileLength(contentUri.toString()), contentUri, mimeType)
    }

    override fun createFile(dstName: String, uri: Uri): IFile = UriIFile(this, dstName, uri)

    override fun createChatFile(roomId: Long, attachmentId: String): IFile =
        newMasterFile(File(getChatRoomFileDir(roomId), attachmentId))

    override fun createChatFilePreview(roomId: Long, attachmentId: String): IFile =
        newMasterFile(File(getChatRoomFileDir(roomId), "$attachmentId.preview"))

    /**
     * Same path as createChatFile, so this URI names that encrypted file.
     */
    override fun createChatFileUri(roomId: Long, attachmentId: String): Uri =
        Uri.fromFile(File(getChatRoomFileDir(roomId), attachmentId))

    override fun createChatFilePreviewUri(roomId: Long, attachmentId: String): Uri =
        Uri.fromFile(File(getChatRoomFileDir(roomId), "$attachmentId.preview"))

    override fun createChatCacheFile(attachmentId: String): File = cacheChild("chat/$attachmentId")

    override fun getChatFileDir(): File = File(filesDir, "chat").made()

    override fun getChatRoomFileDir(roomId: Long): File = File(getChatFileDir(), roomId.toString()).made()

    override fun openOutputStream(destinationUri: Uri): OutputStream? =
        if (destinationUri.isFile) {
            // A file target gets its parent folders first and is truncated when it exists.
            FileOutputStream(File(destinationUri.path!!).withParent())
        } else context.contentResolver.openOutputStream(destinationUri)

    override fun getEncryptedMIME(virtualMailboxId: Long, messageId: Long): File =
        File(filesDir, "mime/${virtualMailboxId}_$messageId").withParent()

    /**
     * The first argument picks the account folder; the second names the file inside it.
     */
    override fun getAttachmentFilename(id: Long, attachmentId: Long): File =
        File(getAttachmentDirectory(id), attachmentId.toString())

    override fun getThumbnailAttachmentFilename(id: Long, attachmentId: Long): File =
        File(getAttachmentDirectory(id), "$attachmentId.thumbnail")

    override fun createAttachmentFileUri(id: Long, attachmentId: Long, format: AttachmentFormat): String {
        val uri = getAttachmentUri(id, attachmentId)
        // An empty format gives the bare file URI; a format value F adds "?format=F".
        return if (format.format.isEmpty()) uri.toString()
        else uri.buildUpon().appendQueryParameter("format", format.format).build().toString()
    }

    override fun getAttachmentUri(id: Long, attachmentId: Long): Uri = Uri.fromFile(getAttachmentFilename(id, attachmentId))

    override fun getDRMAttachmentUri(id: Long, attachmentId: Long): Uri =
        Uri.parse(createAttachmentFileUri(id, attachmentId, AttachmentFormat.DRM))

    override fun getThumbnailAttachmentUri(id: Long, attachmentId: Long): Uri =
        Uri.fromFile(getThumbnailAttachmentFilename(id, attachmentId))

    /**
     * Example: account 7 → "account_7", the per-account cache folder used by the *ToCache copies
     * below.
     */
    override fun generateCacheAccountKey(accountId: Long): String = "account_$accountId"

    override fun clearTempFiles() {
        // Empties the whole cache folder, including the chat, media scratch and per-account
        // copies.
        cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    override fun createMsalTokenFile(): IFile = newMasterFile(File(filesDir, "msal_token"))

    override fun attachmentToCache(attachment: Attachment, accountId: Long): String? =
        attachmentToCache(attachment, accountId, attachment.name ?: attachment.id.toString())

    override fun attachmentToCache(attachment: Attachment, accountId: Long, dstName: String?): String? {
        val source = attachment.contentUri ?: return null
        // Example: account 7 and name "a:b.pdf" → cache/account_7/a_b.pdf; without a name, the
        // attachment id is used.
        val target = cacheChild("${generateCacheAccountKey(accountId)}/${normalizeName(dstName ?: attachment.id.toString())}")
        return Uri.fromFile(copy(Uri.parse(source), target)).toString()
    }

    override fun inlineImageToCache(inlineImage: InlineImage, accountId: Long): String? {
        val source = inlineImage.getContentUri() ?: return null
        // A missing source or a missing name gives null and copies nothing.
        val name = inlineImage.getNameSafely() ?: return null
        return Uri.fromFile(copy(source, cacheChild("${generateCacheAccountKey(accountId)}/${normalizeName(name)}"))).toString()
    }

    override fun copyToCache(src: Attachment, pbxCache: Path): Path =
        copyToCache(src.contentUri, src.name ?: src.id.toString(), pbxCache)

    override fun copyToCache(sourceUri: String?, sourceName: String, pbxCache: Path): Path {
        val target = File(pbxCache.toFile().made(), normalizeName(sourceName))
        // Without a source, an empty file is created; createNewFile leaves an existing one
        // untouched.
        if (sourceUri != null) copy(Uri.parse(sourceUri), target) else target.createNewFile()
        return target.toPath()
    }

    override fun clearPreferences() {
        File(context.dataDir, "shared_prefs").deleteRecursively()
    }

    /**
     * The app's external Download folder, or filesDir/Download when getExternalFilesDir gives null
     * because external storage is not available.
     */
    override fun getDownloadFolder(): File =
        (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(filesDir, Environment.DIRECTORY_DOWNLOADS)).made()

    override fun copyToDownloadFolder(src: Attachment, pbxCache: Path) {
        // Two steps: a copy under pbxCache with a normalized name, then a move that replaces any
        // download with the same name.
        moveToDownloadFolder(copyToCache(src, pbxCache).toFile())
    }

    override fun copyToDownloadFolder(src: String, pbxCache: Path) {
        // The name comes from the source's last path segment, or "file" when there is none.
        moveToDownloadFolder(copyToCache(src, Uri.parse(src).lastPathSegment ?: "file", pbxCache).toFile())
    }

    override fun copyToSaveAsFolder(src: Attachment, to: Path, pbxCache: Path) {
        // Files.move replaces an existing target; across file systems it copies and then deletes
        // the source.
        Files.move(copyToCache(src, pbxCache), to, StandardCopyOption.REPLACE_EXISTING)
    }

    override fun copyToSaveAsFolder(dst: String, to: Path, pbxCache: Path) {
        Files.move(copyToCache(dst, Uri.parse(dst).lastPathSegment ?: "file", pbxCache), to, StandardCopyOption.REPLACE_EXISTING)
    }

    override fun makeZip(zipName: String, fileList: List<Pair<String, File>>): File {
        val zip = cacheChild(normalizeName(zipName))
        // Entry names are used as given; a name repeated in the list makes putNextEntry throw
        // ZipException.
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            fileList.forEach { (name, file) ->
                out.putNextEntry(ZipEntry(name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip
    }

    override fun moveToDownloadFolder(file: File): File {
        val target = File(getDownloadFolder(), file.name)
        Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        return target
    }

    override fun createExternalAccessUri(file: File): Uri = Uri.fromFile(file)

    /**
     * Returns the target path; a cache file with the same name is replaced.
     */
    override fun fileToCache(file: File): Path =
        Files.copy(file.toPath(), cacheChild(file.name).toPath(), StandardCopyOption.REPLACE_EXISTING)

    /**
     * True for null as well as for a path with no file behind it.
     */
    override fun isNotExist(filePath: String?): Boolean = filePath == null || !File(filePath).exists()

    /**
     * The temp file's prefix is eml_<id>_<boundary>, with an empty boundary when it is null; the
     * suffix is .eml.
     */
    override fun createEmlAttachmentFile(boundry: String?, fileName: String, id: String): IFile =
        EMLIFile(createCacheTempFile("eml_${id}_${boundry.orEmpty()}", ".eml"), fileName)

    override fun deleteSignatureImages(images: List<SignatureImageFile>?) {
        // Images whose URI has no path are skipped, and a failed delete is ignored.
        images?.forEach { image -> image.uri.path?.let { File(it).delete() } }
    }

    /** Copies the images into the signature's own folder; returns that folder and the copies. */
    override fun copyToSignatureFolder(signatureId: String, files: List<SignatureImageFile>): Pair<String, List<SignatureImageFile>> {
        val folder = File(filesDir, "signature/${normalizeName(signatureId)}").made()
        val copies = files.map { image ->
            val target = File(folder, normalizeName(image.fileName))
            // Skips an image that is already at its target, because opening the output would
            // truncate it before it is read.
            if (image.uri.path != target.path) copy(image.uri, target)
            // Each returned image keeps its other fields but points at the copy.
            image.copy(uri = Uri.fromFile(target))
        }
        return Pair(folder.absolutePath, copies)
    }

    override fun getMediaScratchFile(name: String): File = cacheChild("media/$name")

    override fun getMediaScratchFilePath(name: String): String = getMediaScratchFile(name).absolutePath

    /**
     * Looks the name up on this class's class loader; a null loader gives null.
     */
    override fun openResourceStream(name: String): InputStream? = javaClass.classLoader?.getResourceAsStream(name)

    /**
     * Any exception along the way, from the path to the streams, turns into false.
     */
    override fun createZipFile(files: List<FileMeta>, fileName: String): Boolean = runCatching {
        // An absolute name is used as given, with its parent created; a relative one goes under
        // the cache folder.
        val zip = File(fileName).let { if (it.isAbsolute) it.withParent() else cacheChild(fileName) }
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            files.forEach { meta ->
                out.putNextEntry(ZipEntry(meta.name))
                meta.file.newBufferedInputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }.isSuccess

    /** Copies the content into the account's attachment folder, unless it is larger than [maxSize]. */
    override fun moveToInternal(uri: Uri, name: String?, accountId: Long, maxSize: Long): Pair<String, Long>? {
        val target = File(getAttachmentDirectory(accountId), normalizeName(name ?: uri.lastPathSegment ?: "file"))
        // The whole content is copied before its size is known, and a file with the same name in
        // the account folder is overwritten.
        copy(uri, target)
        // Example: with maxSize 10,000,000, a 12,000,000-byte copy is deleted and null is
        // returned; a size equal to maxSize is kept.
        if (target.length() > maxSize) {
            target.delete()
            return null
        }
        // The URI string of the copy and its length in bytes.
        return Pair(Uri.fromFile(target).toString(), target.length())
    }
}
