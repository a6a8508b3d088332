/*
 * Enumerates three alert states: none, first shown, and first shown then first disabled.
 */
package com.brivirix.hd3.domain.manager

enum class AlertState {
    None,
    FirstShow,
    FirstShowAndFirstDisable,
}
