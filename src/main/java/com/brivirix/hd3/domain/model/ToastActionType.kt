/*
 * The kinds of action a toast button can carry, held in ToastAction.actionType.
 */
package com.brivirix.hd3.domain.model

enum class ToastActionType {
    Undo,
    ArchiveSetting,
    JunkSetting,
    CustomAction
}
