/*
 * Browse sync states; isLoading counts Init as well as Loading.
 */
package com.brivirix.hd3.domain.browse

enum class BrowseSyncStatus {
    Init,
    Loading,
    Error,
    Done;

    fun isLoading(): Boolean {
        return this == Loading || this == Init
    }
}
