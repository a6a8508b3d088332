/*
 * Foreground or background method for an action, each with a matching string value.
 */
package com.brivirix.hd3.domain.model.notification

enum class UserActionMethod(val value: String) {
    Foreground("Foreground"),
    Background("Background")
}
