/*
 * Mutable holder for an external file's URIs, name, Int size and content type.
 */
package com.brivirix.hd3.domain.model

import android.net.Uri

data class ExternalFile(
    var uri: Uri? = null,
    var name: String? = null,
    var size: Int = 0,
    var contentUri: Uri? = null,
    var contentType: String? = null,
)
