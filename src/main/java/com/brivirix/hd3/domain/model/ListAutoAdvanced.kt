/*
 * The three auto-advance targets: the newer item, the older item, or the list.
 */
package com.brivirix.hd3.domain.model

enum class ListAutoAdvanced {
    Newer,
    Older,
    ReturnToList
}
