/*
 * Holds EAS and EWS sync keys and converts them to and from a PackedString, with the EAS key
 * stored under "latestSyncKey".
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.utils.PackedString
import kotlin.jvm.JvmStatic

data class ConnectedEwsInfo(
    val easSyncKey: String?,
    val ewsSyncKey: String?
) {
    companion object {
        @JvmStatic
        fun decode(extraData: String?): ConnectedEwsInfo? {
            // Null or empty extra data decodes to null.
            if (extraData == null || extraData.isEmpty()) return null
            val packed = PackedString(extraData)
            return ConnectedEwsInfo(
                packed["latestSyncKey"],
                packed["ewsSyncKey"]
            )
        }

        @JvmStatic
        fun encode(extra: ConnectedEwsInfo?): String {
            // A null info encodes to an empty string, which decode turns back into null.
            if (extra == null) return ""
            val builder = PackedString.Builder()
            builder.put("latestSyncKey", extra.easSyncKey)
            // A null EWS key is written as an empty string, while the EAS key is passed as is.
            builder.put("ewsSyncKey", extra.ewsSyncKey ?: "")
            return builder.toString()
        }
    }
}
