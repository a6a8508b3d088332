/*
 * Chooses whether clearByDeleteStyle removes a delegator's key or keeps it.
 */
package com.brivirix.hd3.domain.preference.delegate

enum class PreferenceClearStyle {
    Delete,
    DoNotDelete
}
