/*
 * Holds signature HTML plus its image files, which default to empty.
 */
package com.brivirix.hd3.domain.model.signature

data class SignatureContentData(
    val html: String,
    val imageFiles: List<SignatureImageFile> = emptyList()
)
