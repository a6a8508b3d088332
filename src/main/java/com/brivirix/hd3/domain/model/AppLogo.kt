/*
 * Holds a logo's type, optional source URI and local file.
 */
package com.brivirix.hd3.domain.model

import java.io.File

data class AppLogo(
    val logoType: LogoType,
    val logoUri: String?,
    val logoFile: File
)
