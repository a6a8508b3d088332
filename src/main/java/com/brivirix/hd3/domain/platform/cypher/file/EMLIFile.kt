/*
 * Wraps an IFile and forwards every call to it, except the name, which becomes rawName plus
 * ".eml", and the type, which becomes message/rfc822.
 */
package com.brivirix.hd3.domain.platform.cypher.file

class EMLIFile(
    file: IFile,
    val rawName: String
) : IFile by file {
    override fun getName(): String {
        return "$rawName.eml"
    }

    override fun getContentType(): String {
        return "message/rfc822"
    }
}
