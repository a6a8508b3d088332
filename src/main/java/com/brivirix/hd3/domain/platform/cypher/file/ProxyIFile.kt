/*
 * Adapts a plain java.io.File to IFile by forwarding each call: streams wrap new FileInputStream
 * or FileOutputStream objects, and name, path, length, existence, delete and create go to the
 * matching File methods. Unlike the other IFile classes here, it supports every method, though
 * content type is always null.
 */
package com.brivirix.hd3.domain.platform.cypher.file

import android.net.Uri

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ProxyIFile(private val internalFile: File) : IFile {
    /**
     * This truncates the file or creates it, and throws FileNotFoundException if the file can't be
     * opened.
     */
    override fun newBufferedOutputStream(): BufferedOutputStream {
        return BufferedOutputStream(FileOutputStream(internalFile))
    }

    override fun newBufferedInputStream(): BufferedInputStream {
        return BufferedInputStream(FileInputStream(internalFile))
    }

    override fun newBufferedOutputStream(bufSize: Int): BufferedOutputStream {
        return BufferedOutputStream(FileOutputStream(internalFile), bufSize)
    }

    /**
     * bufSize must be positive or BufferedInputStream throws IllegalArgumentException.
     */
    override fun newBufferedInputStream(bufSize: Int): BufferedInputStream {
        return BufferedInputStream(FileInputStream(internalFile), bufSize)
    }

    override fun getName(): String {
        return internalFile.name
    }

    override fun getContentType(): String? {
        return null
    }

    override fun getContentUri(): String {
        return Uri.fromFile(internalFile).toString()
    }

    override fun delete() {
        internalFile.delete()
    }

    override fun exists(): Boolean {
        return internalFile.exists()
    }

    override fun getAbsolutePath(): String {
        return internalFile.absolutePath
    }

    override fun createNewFile() {
        internalFile.createNewFile()
    }

    override fun length(): Long {
        return internalFile.length()
    }
}
