/*
 * How long a toast stays on screen; ToastBarState defaults to Short.
 */
package com.brivirix.hd3.domain.model

enum class ToastDuration {
    Short,
    Long
}
