/*
 * Holds optional task details and converts them to and from a JSON string. toJson writes only the
 * fields that are set, storing the date as epoch milliseconds, the status as its enum ordinal and
 * the links as a nested JSON string. create reads those same keys back in the same encoding, so
 * both sides must keep matching key names.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject
import java.util.Date

data class NxExtraTask @JvmOverloads constructor(
    var company: String? = null,
    var totalWork: Int? = null,
    var actualWork: Int? = null,
    var percentComplete: Double? = null,
    var mileage: String? = null,
    var owner: String? = null,
    var billingInformation: String? = null,
    var assignedTime: Date? = null,
    var etag: String? = null,
    var parent: String? = null,
    var links: List<Link>? = null,
    var status: EWSTaskStatus? = null,

    ) : Parcelable {

    /**
     * Returns null rather than an empty object when every field is null, so an empty task
     * serializes to nothing.
     */
    fun toJson(): String? {
        if (company == null && totalWork == null && actualWork == null && percentComplete == null &&
            mileage == null && owner == null && billingInformation == null && assignedTime == null && links == null &&
            etag == null && parent == null && status == null) {
            return null
        }

        val json = JSONObject()

        company?.let {
            json.put("company", it)
        }

        totalWork?.let{
            json.put("totalWork", it)
        }

        actualWork?.let {
            json.put("actualWork", it)
        }

        percentComplete?.let {
            json.put("percentComplete", it)

        }

        mileage?.let {
            json.put("mileage", it)
        }

        owner?.let {
            json.put("owner", it)
        }

        owner?.let {
            json.put("owner", it)
        }

        billingInformation?.let {
            json.put("billingInformation", it)
        }

        assignedTime?.let {
            // Stored as milliseconds since the epoch; create turns 0 back into null, so a date
            // exactly at the epoch comes back as null.
            json.put("assignedTime", it.time)
        }

        etag?.let {
            json.put("etag", it)
        }

        parent?.let {
            json.put("parent", it)
        }

        status?.let {
            // The ordinal is stored, so reordering the EWSTaskStatus constants changes what stored
            // values mean.
            json.put("status", it.ordinal)
        }

        links?.let{
            // Links go in as one string holding a JSON array rather than as a nested array, and
            // create reads them back with optString.
            json.put("links", it.toJson())
        }

        return json.toString()
    }

    companion object {
        @JvmStatic
        fun create(json: String?): NxExtraTask? {
            if (json.isNullOrEmpty())
                return null

            // Throws JSONException if the text is not a JSON object.
            val obj = JSONObject(json)
            // Absent keys give defaults instead of null, so a round trip restores nulls only for
            // assignedTime and links.
            val company = obj.optString("company", "")
            val totalWork = obj.optInt("totalWork", 0)
            val actualWork = obj.optInt("actualWork", 0)
            val percentComplete = obj.optDouble("percentComplete", 0.0)
            val mileage = obj.optString("mileage", "")
            val owner = obj.optString("owner", "")
            val billingInformation = obj.optString("billingInformation", "")
            val assignedTime = obj.optLong("assignedTime", 0)
            val etag = obj.optString("etag", "")
            val parent = obj.optString("parent", "")
            val linkedJsons = obj.optString("links", "")
            // A missing status falls back to NotStarted; otherwise the stored ordinal indexes
            // values() directly.
            val status = EWSTaskStatus.values()[obj.optInt("status", EWSTaskStatus.NotStarted.ordinal)]

            val links = if (linkedJsons.isNotBlank()) {
                Link.toLinks(linkedJsons)
            } else {
                null
            }

            return NxExtraTask(company, totalWork, actualWork, percentComplete, mileage, owner,
                billingInformation, if (assignedTime == 0L) null else Date(assignedTime), etag, parent, links, status)
        }
    }
}
