/*
 * File description with an optional name, a digest, a content Uri and a size.
 */
package com.brivirix.hd3.domain.model.chat

import android.net.Uri

data class ReplaceFile(
    val name: String?,
    val digest: String,
    val contentUri: Uri,
    val size: Long
)
