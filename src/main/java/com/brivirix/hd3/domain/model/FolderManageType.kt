/*
 * Names the four folder management actions a caller can request.
 */
package com.brivirix.hd3.domain.model

enum class FolderManageType {
    CreateFolder,
    RenameFolder,
    DeleteFolder,
    MoveFolder
}
