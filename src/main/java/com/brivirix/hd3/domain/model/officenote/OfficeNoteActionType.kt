/*
 * Action types for office notes; LogOut is the only constant.
 */
package com.brivirix.hd3.domain.model.officenote

enum class OfficeNoteActionType {
    LogOut,
}
