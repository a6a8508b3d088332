/*
 * Gives write access, as an IFile, to one attachment's file, named by its id inside the given
 * directory. Callers open output streams to store the content, then read its name, file URI,
 * probed content type and length. Reading, deleting, existence checks, absolute path and creation
 * throw NPDebug.shouldNotBeHere instead.
 */
package com.brivirix.hd3.domain.platform.cypher.file

import android.content.Context
import android.net.Uri

import com.brivirix.hd3.domain.debug.NPDebug

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files

class AttachmentOutputFile(
    val context: Context,
    val accountId: Long,
    val attachmentId: Long,
    attachmentDir: File
) : IFile {
    /**
     * For attachmentId 42 the path is attachmentDir/42; each new output stream truncates that file
     * or creates it.
     */
    private val file = File(attachmentDir, attachmentId.toString())

    override fun newBufferedOutputStream(): BufferedOutputStream {
        return BufferedOutputStream(FileOutputStream(file))
    }

    override fun newBufferedOutputStream(bufSize: Int): BufferedOutputStream {
        return BufferedOutputStream(FileOutputStream(file))
    }

    override fun newBufferedInputStream(): BufferedInputStream {
        throw NPDebug.shouldNotBeHere()
    }

    override fun newBufferedInputStream(bufSize: Int): BufferedInputStream {
        throw NPDebug.shouldNotBeHere()
    }

    /**
     * probeContentType returns null when the type can't be determined, hence the nullable result.
     */
    override fun getContentType(): String? {
        return Files.probeContentType(file.toPath())
    }

    override fun getContentUri(): String {
        return Uri.fromFile(file).toString()
    }

    override fun getName(): String {
        return file.name
    }

    override fun delete() {
        throw NPDebug.shouldNotBeHere()
    }

    override fun exists(): Boolean {
        throw NPDebug.shouldNotBeHere()
    }

    override fun getAbsolutePath(): String {
        throw NPDebug.shouldNotBeHere()
    }

    override fun createNewFile() {
        throw NPDebug.shouldNotBeHere()
    }

    override fun length(): Long {
        return file.length()
    }
}
