/*
 * Records a one-time-code validity window for an email as local start and end times plus an
 * expiredIn value, and round-trips it through a JSON string. create parses exactly the four keys
 * toJson writes and returns null for a null string. isValid needs a non-blank email, a positive
 * start and no timeout. isOTPTimeout treats a non-positive end as never timing out.
 */
package com.brivirix.hd3.domain.model.nfal

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class NFALOTPExpiresIn(
    val email: String,
    val localStart: Long,
    val localEnd: Long,
    val expiredIn: Long
) : Parcelable {

    fun isValid(): Boolean {
        return !(email.isBlank() || localStart <= 0L || isOTPTimeout())
    }

    fun toJson(): String {
        val json = JSONObject()
        json.put("email", email)
        json.put("localStart", localStart)
        json.put("localEnd", localEnd)
        json.put("expiredIn", expiredIn)
        return json.toString()
    }

    fun isOTPTimeout(): Boolean {
        if (localEnd <= 0L) {
            return false
        } else if (localStart > System.currentTimeMillis() || localEnd <= System.currentTimeMillis()) {
            return true
        } else {
            return false
        }
    }

    companion object {
        const val durationMs = 1000 * 60 * 5

        @JvmStatic
        fun create(jsonStr: String?): NFALOTPExpiresIn? {
            if (jsonStr == null) {
                return null
            }
            // getString and getLong throw JSONException when a key is missing, so partial JSON
            // fails instead of returning null.
            val json = JSONObject(jsonStr)
            val email = json.getString("email")
            val localStart = json.getLong("localStart")
            val localEnd = json.getLong("localEnd")
            val expiredIn = json.getLong("expiredIn")
            return NFALOTPExpiresIn(email, localStart, localEnd, expiredIn)
        }
    }
}
