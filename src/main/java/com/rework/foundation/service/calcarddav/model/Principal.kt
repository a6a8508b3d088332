/*
 * URL-backed value types for a DAV principal and its home set. stringUrl returns the stored url
 * unchanged.
 */
package com.rework.foundation.service.calcarddav.model

/** The principal (user) resource of a DAV server. */
data class Principal(val url: String, val displayName: String? = null) {
    fun stringUrl(): String = url

    companion object {
        /**
         * Builds a Principal with no display name.
         */
        fun fromStringUrl(url: String): Principal = Principal(url)
    }
}

/** A calendar or address book home: the collection that holds a principal's collections. */
data class DavHomeSet(val url: String, val displayName: String? = null) {
    fun stringUrl(): String = url
}
