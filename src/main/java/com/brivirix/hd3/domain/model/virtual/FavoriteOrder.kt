/*
 * Serializable entry pairing a folder type and id with an expended flag that defaults to false.
 */
package com.brivirix.hd3.domain.model.virtual

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteOrder(
    val folderType: Int,
    val folderId: Long,
    val expended: Boolean = false
)
