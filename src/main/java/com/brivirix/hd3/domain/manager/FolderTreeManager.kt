/*
 * Declares queries that return FolderWithPath lists: favorites, a general list, a search by filter
 * text, and folders for given recent ids.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.FolderWithPath

interface FolderTreeManager {

    fun findFavoriteFolders(): List<FolderWithPath>

    fun withPathFolders(): List<FolderWithPath>

    fun searchFolder(filter: String): List<FolderWithPath>

    fun recentMoveFolder(recentIds: List<Long>): List<FolderWithPath>
}
