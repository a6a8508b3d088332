/*
 * Lists two event change-tracking kinds: Master and Exception.
 */
package com.brivirix.hd3.domain.model.event

enum class EventChangeTracking {
    Master,

    Exception
}
