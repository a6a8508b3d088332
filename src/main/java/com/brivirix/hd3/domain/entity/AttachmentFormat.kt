/*
 * Lists attachment formats (normal, S/MIME, DRM), each with a string label.
 */
package com.brivirix.hd3.domain.entity

enum class AttachmentFormat(
    val format: String,
) {
    Normal(""),
    SMIME("SMIME"),
    DRM("DRM")
}
