/*
 * Encrypts and decrypts certificate-key data between IFile pairs or between streams, each call
 * reporting success as a Boolean.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.platform.cypher.file.IFile
import java.io.InputStream
import java.io.OutputStream

interface LegacyCertKeyManager {

    fun encrypted(srcFile: IFile, encryptedFile: IFile): Boolean

    fun decrypted(encryptedFile: InputStream, decryptedFile: OutputStream): Boolean

    fun decryptedMimeFile(encryptedFile: IFile, decryptedFile: IFile): Boolean
}
