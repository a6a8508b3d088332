/*
 * Holds an account with an optional folder, its tree depth, path and nested favorite child views.
 */
package com.brivirix.hd3.domain.model.virtual

data class FolderView(
    val account: Account,
    val folder: Folder?,
    val treeLevel: Int,
    val favoriteChild: Boolean = false,
    val fullPath: String? = null,
    val favoriteChildFolders: List<FolderView> = emptyList()
)
