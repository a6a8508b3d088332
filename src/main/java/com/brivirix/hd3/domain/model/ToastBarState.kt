/*
 * One toast to show; type may be null, and by default it is short, not an error, and has no
 * button.
 */
package com.brivirix.hd3.domain.model

data class ToastBarState(
    val type: ToastBarType?,
    val message: String,
    val duration: ToastDuration = ToastDuration.Short,
    val toastAction: ToastAction? = null,
    val isError: Boolean = false,
)
