/*
 * Presents a byte array as a read-only IFile: each input stream starts at offset zero of the same
 * array, and length is the array size. Writing, deleting, existence checks, absolute path and
 * creation throw NPDebug.shouldNotBeHere, and content type is null.
 */
package com.brivirix.hd3.domain.platform.cypher.file

import com.brivirix.hd3.domain.debug.NPDebug

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream

class MemoryInputFile(
    val input: ByteArray
) : IFile {
    override fun newBufferedOutputStream(): BufferedOutputStream {
        throw NPDebug.shouldNotBeHere()
    }

    override fun newBufferedOutputStream(bufSize: Int): BufferedOutputStream {
        throw NPDebug.shouldNotBeHere()
    }

    /**
     * ByteArrayInputStream reads the array without copying it, so changes made to input before or
     * during reading show up in the stream.
     */
    override fun newBufferedInputStream(): BufferedInputStream {
        return BufferedInputStream(ByteArrayInputStream(input))
    }

    override fun newBufferedInputStream(bufSize: Int): BufferedInputStream {
        return BufferedInputStream(ByteArrayInputStream(input))
    }

    override fun getContentType(): String? {
        return null
    }

    override fun getName(): String {
        return ""
    }

    override fun getContentUri(): String {
        return ""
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
        return input.size.toLong()
    }

}
