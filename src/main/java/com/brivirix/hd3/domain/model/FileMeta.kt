/*
 * Pairs an IFile with a subject and extension; name joins them, e.g. "a" and ".txt" give "a.txt".
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.platform.cypher.file.IFile

data class FileMeta(
    val file: IFile,
    val subject: String,
    val extension: String
) {
    val name: String
        get() = subject + extension
}
