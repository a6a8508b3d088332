package com.brivirix.hd3.api.ews.model

/**
 * What the server's directory tells about one user: the name it shows, its photo (base64, when
 * the directory holds one) and every address that reaches it.
 */
data class EWSUserInfo(
    val displayName: String?,
    val photo: String?,
    val aliasEmails: List<String>,
)
