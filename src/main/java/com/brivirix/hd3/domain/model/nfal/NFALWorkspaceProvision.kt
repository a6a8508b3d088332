/*
 * Carries workspace feature flags, the AI language and the AI range settings, and round-trips them
 * through a JSON string. toJson writes every field under the same keys that fromJson reads, so a
 * serialized value parses back equal. fromJson returns null for null or blank input and fills any
 * missing key with a default. toLog gives a one-string dump for logging, and isUseSignature
 * combines two of the flags.
 */
package com.brivirix.hd3.domain.model.nfal

import org.json.JSONObject

data class NFALWorkspaceProvision(
    val usePriorityInbox: Boolean,
    val enableChat: Boolean,
    val enableOrgChart: Boolean,
    val enableSummaryAi: Boolean,
    val enableSignatureAi: Boolean,
    val enableSharedContacts: Boolean,
    val aiLanguage: String,
    val enableRendavan: Boolean,
    val summaryRange: Int,
    val extractionRange: Int,
    val enableExtraction: Boolean = false,
    val enableAiAgent: Boolean = false
) {
    fun toLog(): String {
        // The output includes every field except enableSharedContacts, with a line break after
        // enableSummaryAi.
        return "use-priority-inbox:$usePriorityInbox, enable_chat:$enableChat, enable_org_chart:${enableOrgChart}, enableSummaryAi:$enableSummaryAi\nenableSignatureAi:$enableSignatureAi, aiLanguage:$aiLanguage, enableRendavan:$enableRendavan, summaryRange:$summaryRange, extractionRange:$extractionRange, enableExtraction:$enableExtraction, enableAiAgent:$enableAiAgent"
    }

    /**
     * True only when both flags are on; with shared contacts off, it is false whatever
     * enableSignatureAi holds.
     */
    val isUseSignature: Boolean
        get() = enableSignatureAi && enableSharedContacts

    fun toJson(): String {
        return JSONObject().apply {
            put("usePriorityInbox", usePriorityInbox)
            put("enableChat", enableChat)
            put("enableOrgChart", enableOrgChart)
            put("enableSummaryAi", enableSummaryAi)
            put("enableSignatureAi", enableSignatureAi)
            put("enableSharedContacts", enableSharedContacts)
            put("aiLanguage", aiLanguage)
            put("enableRendavan", enableRendavan)
            // The two ranges use snake_case keys, unlike the other fields; fromJson reads the same
            // names, so renaming only one side breaks the round trip.
            put("summary_range", summaryRange)
            put("extraction_range", extractionRange)
            put("enableExtraction", enableExtraction)
            put("enableAiAgent", enableAiAgent)
        }.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): NFALWorkspaceProvision? {
            // Null, empty or whitespace-only input yields null; malformed non-blank text still
            // makes the JSONObject constructor throw JSONException.
            if (json.isNullOrBlank()) return null

            // A value of an unusable type also falls back to its default, so {"summary_range":5}
            // gives summaryRange 5 and extractionRange DEFAULT_AI_RANGE.
            val jsonObject = JSONObject(json)
            // Missing keys fall back to defaults: shared contacts and Rendavan on, other flags
            // off, language "Korean", ranges DEFAULT_AI_RANGE.
            return NFALWorkspaceProvision(
                usePriorityInbox = jsonObject.optBoolean("usePriorityInbox", false),
                enableChat = jsonObject.optBoolean("enableChat", false),
                enableOrgChart = jsonObject.optBoolean("enableOrgChart", false),
                enableSummaryAi = jsonObject.optBoolean("enableSummaryAi", false),
                enableSignatureAi = jsonObject.optBoolean("enableSignatureAi", false),
                aiLanguage = jsonObject.optString("aiLanguage", "Korean"),
                enableSharedContacts = jsonObject.optBoolean("enableSharedContacts", true),
                enableRendavan = jsonObject.optBoolean("enableRendavan", true),
                summaryRange = jsonObject.optInt("summary_range", DEFAULT_AI_RANGE),
                extractionRange = jsonObject.optInt("extraction_range", DEFAULT_AI_RANGE),
                enableExtraction = jsonObject.optBoolean("enableExtraction", false),
                enableAiAgent = jsonObject.optBoolean("enableAiAgent", false)
            )
        }
    }
}
