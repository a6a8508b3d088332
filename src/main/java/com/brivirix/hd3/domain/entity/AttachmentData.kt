/*
 * Holds an attachment's id and location plus optional URI, cache, save and flag fields; trailing
 * ones default to null.
 */
package com.brivirix.hd3.domain.entity

data class AttachmentData @JvmOverloads constructor(
    var id: Long,
    var location: String?,
    var contentUri: String? = null,
    var cachedFile: String? = null,
    var uiSave: Int? = null,
    var flags: Int? = null
)
