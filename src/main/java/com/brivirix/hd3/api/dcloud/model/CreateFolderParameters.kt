/*
 * Carries non-null node, name and lang values for folder creation.
 */
package com.brivirix.hd3.api.dcloud.model

data class CreateFolderParameters(val node: String, val name: String, val lang: String)
