/*
 * Parcelable version-check result; update results also carry required version, url and
 * description.
 */
package com.brivirix.hd3.domain.model.config

import com.rework.foundation.platform.Parcelable

data class RemoteVersion(
    val checkVersion: CheckVersion,
    val requiredVersion: String = "",
    val url: String? = null,
    val description: String? = null
) : Parcelable
