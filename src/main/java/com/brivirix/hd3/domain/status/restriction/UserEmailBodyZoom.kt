/*
 * Lists email body zoom choices, each tied to a stored integer code from 0 to 2.
 */
package com.brivirix.hd3.domain.status.restriction

enum class UserEmailBodyZoom(val value: Int) {
    AutoFit(0),
    ZoomToFit(1),
    ActualSize(2)
}
