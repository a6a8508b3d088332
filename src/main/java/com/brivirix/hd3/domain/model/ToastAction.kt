/*
 * A toast button made of a label and a kind, plus an undo payload that defaults to null.
 */
package com.brivirix.hd3.domain.model

data class ToastAction(
    val actionLabel: String,
    val actionType: ToastActionType,
    val action: UndoAction? = null,
)
