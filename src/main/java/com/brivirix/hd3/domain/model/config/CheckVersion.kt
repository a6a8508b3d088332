/*
 * Outcome of a version check: forced update, optional update, or none.
 */
package com.brivirix.hd3.domain.model.config

enum class CheckVersion {
    MandatoryUpdate,
    OptionalUpdate,
    None
}
