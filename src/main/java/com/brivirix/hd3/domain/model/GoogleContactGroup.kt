/*
 * Holds one contact group with its remote identifiers, a local category row id and a deletion
 * flag.
 */
package com.brivirix.hd3.domain.model

data class GoogleContactGroup(
        var etag: String? = null,
        var groupType: GroupType? = null,
        var resourceName: String? = null,
        var name: String?,
        var formattedName: String? = null,
        var rowCategoryId: Long? = null,
        var deleted: Boolean? = false
)
