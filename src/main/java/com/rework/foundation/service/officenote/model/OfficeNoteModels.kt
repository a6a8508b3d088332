/*
 * Domain models for the notes service's spaces and pages. The enums give a space's kind, the
 * user's role in it, and whether a page is a page or a folder.
 */
package com.rework.foundation.service.officenote.model

enum class OfficeNoteSpaceType {
    Personal,
    Team
}

/**
 * The role carried by each OfficeNoteSpace.
 */
enum class OfficeNoteRole {
    Owner,
    Editor,
    Viewer
}

/**
 * Lets a caller tell folders, whose children come from getPages, from plain pages.
 */
enum class OfficeNotePageType {
    Page,
    Folder
}

/** A space (notebook) of the notes service. */
data class OfficeNoteSpace(
    val uuid: String,
    val name: String?,
    val type: OfficeNoteSpaceType,
    val role: OfficeNoteRole,
)

/** A page of a space; times are in seconds. */
data class OfficeNotePage(
    val uuid: String,
    val title: String?,
    val type: OfficeNotePageType,
    val createById: String,
    val createByName: String,
    val parentId: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val isLeaf: Boolean,
)
