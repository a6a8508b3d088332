/*
 * Wraps the file manager's encrypt and decrypt calls for IFile and stream callers, and turns an
 * exception inside run into a warning log and false. The file manager is fetched from the function
 * on every call.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.manager.LegacyCertKeyManager
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import java.io.InputStream
import java.io.OutputStream

/** Keeps S/MIME files encrypted at rest with the app's key (the file manager's cipher). */
class LegacyCertKeyManagerImpl(private val fileManager: () -> FileManager) : LegacyCertKeyManager {
    override fun encrypted(srcFile: IFile, encryptedFile: IFile): Boolean = run {
        // Both streams are closed by use even when encryption throws, and run then reports false.
        srcFile.newBufferedInputStream().use { input -> encryptedFile.newBufferedOutputStream().use { fileManager().encrypted(input, it) } }
    }

    override fun decrypted(encryptedFile: InputStream, decryptedFile: OutputStream): Boolean = run {
        fileManager().decrypted(java.io.BufferedInputStream(encryptedFile), decryptedFile)
    }

    /**
     * Opening the files happens outside run, so a failure there throws; only the decryption itself
     * reports false.
     */
    override fun decryptedMimeFile(encryptedFile: IFile, decryptedFile: IFile): Boolean =
        encryptedFile.newBufferedInputStream().use { input -> decryptedFile.newBufferedOutputStream().use { decrypted(input, it) } }

    private fun run(block: () -> Any?): Boolean = try {
        block()
        true
    } catch (e: Exception) {
        LogTimber.tag("LegacyCertKey").w("failed: %s", e.message)
        false
    }
}
