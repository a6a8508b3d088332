/*
 * Three delete modes: move to trash, delete permanently, or delete a draft permanently.
 */
package com.brivirix.hd3.domain.model

enum class TrashAction {
    MoveToTrash,
    PermanentlyDelete,
    PermanentlyDraftDelete
}
