/*
 * Groups drive share link items with their permission, expiry date, password and visit limit.
 */
package com.brivirix.hd3.domain.model.drive

data class ShareLinkInfos(
    val driveShareLinks: List<LinkItem>,
    val permission: String,
    val expireDate: String,
    val password: String,
    val visitLimit: Int
)
