/*
 * Two load states for a contact: partially loaded or fully loaded.
 */
package com.brivirix.hd3.domain.entity

enum class ContactLoaded {
    PartialLoaded,
    Loaded
}
