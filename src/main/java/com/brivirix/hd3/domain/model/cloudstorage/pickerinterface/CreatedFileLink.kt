/*
 * Result of creating a share link; linkId stays settable afterwards.
 */
package com.brivirix.hd3.domain.model.cloudstorage.pickerinterface

data class CreatedFileLink(
    val url: String,
    val fileName: String?,
    var linkId: String? = null
)
