/*
 * Stand-in for the vendor's AI service (part of the vendor replacement, VendorServer). It reads the
 * text it is sent instead of running a model: a summary is the first sentences, an extraction the
 * dates (events), "please" sentences (tasks) and e-mail addresses (information) found, a reply
 * answers with the user's intent. What it made is kept in memory for each user and message.
 */
package com.rework.replacement

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.TimeZone

class AiRoutes(private val platform: PlatformRoutes) : VendorRoutes {
    private val summaries = mutableMapOf<Pair<String, String>, JSONObject>()
    private val extractions = mutableMapOf<Pair<String, String>, JSONObject>()
    private val feedback = mutableMapOf<Triple<String, String, String>, Int>()
    private val signatures = mutableMapOf<String, String>()
    private val models = listOf("standard", "large")
    private val settings = mutableMapOf<String, JSONObject>()
    private val prompts = linkedMapOf("summary" to "standard", "extraction" to "standard", "reply" to "standard")
    private var nextItemId = 1L

    private fun sentences(text: String) = text.replace(Regex("\\s+"), " ").trim().split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }

    private fun firstSentences(text: String) = sentences(text).take(2).joinToString(" ")

    private fun summary(email: JSONObject) = JSONObject().put("messageId", email.getString("emailId"))
        .put("summary", firstSentences(email.getString("body")).ifEmpty { email.optString("subject") })

    private fun extraction(email: JSONObject): JSONObject {
        val items = JSONArray()
        val assignees = email.optJSONArray("toAddress") ?: JSONArray()
        for (sentence in sentences(email.getString("body"))) {
            DATE.findAll(sentence).forEach { match ->
                val (day, time) = match.destructured
                val start = format(if (time.isEmpty()) "yyyy-MM-dd" else "yyyy-MM-dd HH:mm").parse(listOf(day, time).joinToString(" ").trim())!!.time
                val end = start + if (time.isEmpty()) 86_400_000L else 3_600_000L
                items.put(item("Event", sentence).put("startTime", start).put("endTime", end))
            }
            if (sentence.startsWith("please", ignoreCase = true)) items.put(item("Task", sentence).put("status", "Requested").put("assignees", assignees))
        }
        ADDRESS.findAll(email.getString("body")).map { it.value }.distinct().forEach { items.put(item("Info", it)) }
        return JSONObject().put("messageId", email.getString("emailId")).put("sk", email.optString("receivedDateTime")).put("extractions", items)
    }

    private fun item(type: String, title: String) = JSONObject().put("id", nextItemId++).put("type", type).put("title", title)

    private fun signature(body: String): String {
        val lines = body.lines().map { it.trim() }
        val start = lines.indexOfLast { it == "--" || it.matches(Regex("(?i)(best )?(regards|thanks|sincerely|cheers),?")) }
        return if (start < 0) "" else lines.drop(start + 1).filter { it.isNotEmpty() }.take(4).joinToString("\n")
    }

    private fun extractionOf(call: Call) = extractions[call.user to call.param("messageId")] ?: throw Refused(404, "no extraction")

    private fun itemOf(call: Call): JSONObject {
        val items = extractionOf(call).getJSONArray("extractions")
        return (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.getLong("id") == call.longParam("itemId") }
            ?: throw Refused(404, "no item ${call.param("itemId")}")
    }

    /** Makes what [make] makes of the message sent, unless the call asks for an [existing] one and [store] has it. */
    private fun create(call: Call, store: MutableMap<Pair<String, String>, JSONObject>, make: (JSONObject) -> JSONObject): Reply {
        val email = call.json()
        val key = call.user to email.getString("emailId")
        return ok(store[key].takeIf { call.query["existing"] == "true" } ?: make(email).also { store[key] = it })
    }

    private fun batch(call: Call, of: Map<Pair<String, String>, JSONObject>): Reply {
        val ids = call.jsonArray()
        return ok(JSONArray((0 until ids.length()).mapNotNull { of[call.user to ids.getString(it)] }))
    }

    override val routes = listOf(
        Route("GET", "ai/users/{email}") { call -> ok(JSONObject().put("enabled", platform.users().any { it.first.equals(call.param("email"), true) })) },
        Route("POST", "ai/signatures/generate") { call ->
            val json = call.json()
            val signature = signature(json.getJSONObject("email").getString("body"))
            val emails = json.getJSONArray("emails")
            ok(JSONArray(if (signature.isEmpty()) emptyList() else (0 until emails.length()).map {
                JSONObject().put("email", emails.getString(it)).put("signature", signature)
            }))
        },
        Route("POST", "ai/signatures") { call ->
            val json = call.json()
            val signature = signature(json.getJSONObject("email").getString("body"))
            if (signature.isEmpty()) throw Refused(422, "the message has no signature")
            signatures[call.user] = signature
            ok()
        },
        Route("POST", "ai/summaries") { call -> create(call, summaries, ::summary) },
        Route("POST", "ai/summaries/batch") { call -> batch(call, summaries) },
        Route("GET", "ai/summaries/{messageId}") { call -> summaries[call.user to call.param("messageId")]?.let { ok(it) } ?: ok() },
        Route("POST", "ai/extractions") { call -> create(call, extractions, ::extraction) },
        Route("POST", "ai/extractions/batch") { call -> batch(call, extractions) },
        Route("GET", "ai/extractions/{messageId}") { call -> extractions[call.user to call.param("messageId")]?.let { ok(it) } ?: ok() },
        Route("PUT", "ai/extractions/{messageId}/items/{itemId}") { call ->
            itemOf(call).put("status", call.json().getString("status"))
            ok(extractionOf(call))
        },
        Route("DELETE", "ai/extractions/{messageId}/items/{itemId}") { call ->
            itemOf(call).remove("status")
            ok(extractionOf(call))
        },
        Route("DELETE", "ai/extractions/{messageId}/status") { call ->
            val items = extractionOf(call).getJSONArray("extractions")
            (0 until items.length()).forEach { items.getJSONObject(it).remove("status") }
            ok()
        },
        Route("GET", "ai/feedback/{type}/{messageId}") { call ->
            feedback[Triple(call.user, call.param("type"), call.param("messageId"))]?.let { ok(JSONObject().put("feedback", it)) } ?: ok()
        },
        Route("PUT", "ai/feedback/{type}/{messageId}") { call ->
            feedback[Triple(call.user, call.param("type"), call.param("messageId"))] = call.json().getInt("feedback")
            ok()
        },
        Route("POST", "ai/documents/summary") { call ->
            val json = call.json()
            ok(JSONObject().put("summary", firstSentences(json.getString("content")).ifEmpty { json.getString("title") }))
        },
        Route("POST", "ai/replies") { call ->
            val json = call.json()
            val email = json.getJSONObject("email")
            val subject = email.getString("subject").let { if (it.startsWith("Re:", true)) it else "Re: $it" }
            val to = email.getString("fromAddress").substringBefore('<').trim().ifEmpty { email.getString("fromAddress") }
            val body = "$to,\n\n${json.getString("userIntent").trim()}\n\n${json.getString("sender")}"
            ok(JSONObject().put("subject", subject).put("body", body))
        },
        Route("POST", "ai/search") { call ->
            val query = call.json().getString("query")
                .replace(Regex("(?i)\\bfrom\\s+(\\S+)"), "from:$1").replace(Regex("(?i)\\bto\\s+(\\S+)"), "to:$1")
                .replace(Regex("(?i)\\bwith attachments?\\b"), "has:attachment")
            ok(JSONObject().put("query", query.replace(Regex("\\s+"), " ").trim()))
        },
        Route("GET", "ai/models") { ok(JSONArray(models)) },
        Route("GET", "ai/settings/{email}") { call -> call.user; ok(settings.getOrPut(call.param("email").lowercase()) { JSONObject().put("llmModel", models[0]).put("numDocs", 5) }) },
        Route("PUT", "ai/settings/{email}") { call ->
            val change = call.json()
            val named = listOf("llmModel", "generateQueryLlmModel").mapNotNull { change.optString(it).ifEmpty { null } }
            if (named.any { it !in models } || change.optInt("numDocs", 1) !in 1..20) {
                throw Refused(400, "no such model, or 1 to 20 documents")
            }
            val settings = settings.getOrPut(call.param("email").lowercase()) { JSONObject().put("llmModel", models[0]).put("numDocs", 5) }
            change.keys().forEach { key -> if (!change.isNull(key)) settings.put(key, change.get(key)) }
            ok()
        },
        Route("GET", "ai/prompts") { ok(JSONArray(prompts.map { (prompt, model) -> JSONObject().put("prompt", prompt).put("modelName", model) })) },
        Route("PUT", "ai/prompts/{prompt}") { call ->
            val model = call.json().getString("modelName")
            if (call.param("prompt") !in prompts || model !in models) throw Refused(400, "no such prompt or model")
            prompts[call.param("prompt")] = model
            ok()
        },
    )

    private companion object {
        val DATE = Regex("\\b(\\d{4}-\\d{2}-\\d{2})(?:[ T](\\d{1,2}:\\d{2}))?")
        val ADDRESS = Regex("[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+")

        fun format(pattern: String) = SimpleDateFormat(pattern).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
}
