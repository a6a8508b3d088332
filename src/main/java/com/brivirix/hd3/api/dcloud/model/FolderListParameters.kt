/*
 * Both node and lang may be null; lang defaults to null.
 */
package com.brivirix.hd3.api.dcloud.model

data class FolderListParameters(
    val node: String?,
    val lang: String? = null)
