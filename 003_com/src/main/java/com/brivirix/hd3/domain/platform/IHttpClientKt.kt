@file:JvmName("IHttpClientKt")

package com.brivirix.hd3.domain.platform

import com.brivirix.hd3.domain.model.EASVersion

/**
 * Newest first; the legacy list keeps only the two 14.x versions.
 */
val versionSupportByClient = arrayOf(
    EASVersion.EAS_16_1, EASVersion.EAS_16_0, EASVersion.EAS_14_1, EASVersion.EAS_14_0
)

val versionSupportedByClientLegacy = arrayOf(
    EASVersion.EAS_14_1, EASVersion.EAS_14_0
)
