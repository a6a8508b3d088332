/*
 * Treats a null, empty or "0" sync key as the initial key.
 */
package com.brivirix.hd3.domain.model

class SyncKey {
    companion object {
        @JvmStatic
        fun isInitialSyncKey(syncKey: String?): Boolean {
            return syncKey.isNullOrEmpty() ||
                    syncKey == "0"
        }
    }
}
