/*
 * Marks a sync load as started or done.
 */
package com.brivirix.hd3.domain.model

enum class SyncLoading {
    Start,
    Done
}
