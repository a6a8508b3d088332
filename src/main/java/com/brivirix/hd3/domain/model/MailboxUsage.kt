/*
 * Models a mailbox quota as total and used bytes, formatting them into rounded unit strings and a
 * percentage. It round-trips through a JSON-like string: toEncode writes it, and decode reads it
 * back with zero fallbacks.
 */
package com.brivirix.hd3.domain.model

import kotlin.jvm.JvmField
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import org.json.JSONObject

data class MailboxUsage(val total: Long, val usage: Long) {
    /**
     * When both values are non-positive, usage is unknown, as in defaultValue (-1, -1).
     */
    val isInvalid = total <= 0 && usage <= 0

    fun totalBytes(): String {
        return byteToString(total)
    }

    fun usageBytes(): String {
        return byteToString(usage)
    }

    fun getPercentage(): Double {
        if (usage <= 0) {
            return 0.0
        }

        val value = usage.toDouble() / total * 100
        // The 0.1 floor keeps small positive usage visible; for example, 1 of 10000 bytes gives
        // 0.01, which is shown as 0.1.
        return value.coerceAtLeast(0.1)
    }

    private fun byteToString(value: Long): String {
        if (value <= 0) {
            return "0${sizes[0]}"
        }

        // The unit index is floor(log base 1024); for example, 1536 gives index 1, and 1.5 rounds
        // to 2KB.
        val digital = floor(ln(value.toDouble()) / ln(1024.0))
        val result = (value / 1024.0.pow(digital)).roundToInt()
        return "$result${sizes[digital.toInt()]}"
    }

    fun toEncode(): String? {
        if (total <= 0 && usage <= 0) {
            return null
        }

        return "{total:$total, usage:$usage}"
    }

    fun toFriendly(): String? {
        if (isInvalid) {
            return null
        }

        return "${usageBytes()} / ${totalBytes()}"
    }

    companion object {
        @JvmField
        val sizes = listOf("BYTE", "KB", "MB", "GB", "TB")

        @JvmField
        val defaultValue = MailboxUsage(-1, -1)

        fun decode(data: String?): MailboxUsage? {
            if (data == null || data.isEmpty()) {
                return null
            }

            val obj = JSONObject(data)
            val total = obj.optLong("total", 0)
            val usage = obj.optLong("usage", 0)
            return MailboxUsage(total, usage)
        }
    }
}
