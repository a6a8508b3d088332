// Replacement for Gmail's REST API (part of the local Google replacement, see GoogleServer): one
// mailbox of RFC 822 messages with labels, threads, drafts, a history log and send-as settings.
package com.rework.replacement.google

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.apache.james.mime4j.codec.DecodeMonitor
import org.apache.james.mime4j.codec.DecoderUtil
import org.apache.james.mime4j.stream.EntityState
import org.apache.james.mime4j.stream.MimeConfig
import org.apache.james.mime4j.stream.MimeTokenStream
import org.apache.james.mime4j.stream.RawField
import org.apache.james.mime4j.stream.RawFieldParser
import org.apache.james.mime4j.stream.RecursionMode
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64

class GmailService(private val email: String) {

    class Label(val id: String, var name: String, val type: String) {
        var labelListVisibility: String? = "labelShow"
        var messageListVisibility: String? = "show"
        var color: JsonObject? = null
    }

    class Message(val id: String, val threadId: String, val raw: ByteArray, val internalDate: Long) {
        val labelIds = linkedSetOf<String>()
        var historyId = 0L
        val headers: List<Pair<String, String>> = readHeaders(raw)

        fun header(name: String): String? = headers.firstOrNull { it.first.equals(name, true) }?.second
    }

    /** One history record: what happened to one message, and the labels it touched. */
    private class History(val id: Long, val type: String, val message: Message, val labelIds: List<String>,
                          val changed: List<String>, val touched: Set<String>)

    private val labels = linkedMapOf<String, Label>()
    private val messages = linkedMapOf<String, Message>()
    private val drafts = linkedMapOf<String, String>()
    private val history = mutableListOf<History>()
    private val sendAs = JsonObject().apply {
        addProperty("sendAsEmail", email)
        addProperty("displayName", "")
        addProperty("replyToAddress", "")
        addProperty("signature", "")
        addProperty("isPrimary", true)
        addProperty("isDefault", true)
    }
    private var vacation = JsonObject().apply { addProperty("enableAutoReply", false) }

    /** Told of each recipient of a sent message (name, address), as Gmail collects other contacts. */
    var onSent: (String?, String) -> Unit = { _, _ -> }

    var historyId = 1000L
        private set
    private var nextId = 0x18f0000000000000L
    private var nextLabel = 1

    init {
        SYSTEM_LABELS.forEach { labels[it] = Label(it, it, "system") }
        listOf("CHAT", "UNREAD", "STARRED", "IMPORTANT").forEach { labels[it]!!.labelListVisibility = "labelHide" }
    }

    /** Mail that arrives from outside: it lands in the inbox, unread. */
    @Synchronized
    fun deliver(raw: ByteArray): String = add(raw, listOf("INBOX", "UNREAD", "CATEGORY_PERSONAL"), null).id

    @Synchronized
    fun message(id: String): Message? = messages[id]

    @Synchronized
    fun messagesWithLabel(labelId: String): List<Message> = messages.values.filter { labelId in it.labelIds }

    @Synchronized
    fun labelNamed(name: String): Label? = labels.values.firstOrNull { it.name.equals(name, true) }

    @Synchronized
    fun modify(id: String, add: List<String>, remove: List<String>): Message {
        val message = messages[id] ?: notFound(id)
        (add + remove).forEach { if (it !in labels) badRequest("Invalid label: $it") }
        val added = add.filter { message.labelIds.add(it) }
        val removed = remove.filter { message.labelIds.remove(it) }
        if (added.isNotEmpty()) record("labelAdded", message, added)
        if (removed.isNotEmpty()) record("labelRemoved", message, removed)
        return message
    }

    @Synchronized
    fun delete(id: String) {
        val message = messages.remove(id) ?: notFound(id)
        drafts.values.remove(id)
        record("messageDeleted", message, emptyList())
    }

    private fun add(raw: ByteArray, labelIds: List<String>, threadId: String?): Message {
        labelIds.forEach { if (it !in labels) badRequest("Invalid label: $it") }
        val id = "%016x".format(nextId++)
        val message = Message(id, threadFor(raw, threadId) ?: id, raw, System.currentTimeMillis())
        message.labelIds += labelIds
        messages[id] = message
        record("messageAdded", message, emptyList())
        return message
    }

    /** The given thread when it exists, else the thread of the message this one replies to. */
    private fun threadFor(raw: ByteArray, threadId: String?): String? {
        // A given threadId is kept whenever that thread exists, and a reply joins a thread by
        // In-Reply-To or References alone. Gmail also requires the Subject to match, and otherwise
        // puts the message in a new thread.
        if (threadId != null && messages.values.any { it.threadId == threadId }) return threadId
        val headers = readHeaders(raw)
        val refs = headers.filter { it.first.equals("In-Reply-To", true) || it.first.equals("References", true) }
            .flatMap { MESSAGE_ID.findAll(it.second).map { m -> m.value }.toList() }
        return messages.values.firstOrNull { m -> m.header("Message-ID")?.trim() in refs }?.threadId
    }

    private fun record(type: String, message: Message, changed: List<String>) {
        historyId++
        message.historyId = historyId
        history += History(historyId, type, message, message.labelIds.toList(), changed,
            message.labelIds + changed)
    }

    fun handle(call: Call, segments: List<String>): Reply? {
        if (segments.size < 3 || segments[0] != "users") return null
        val rest = segments.drop(2)
        // Any user id in the path, not only me or this mailbox's address, is served from this one
        // mailbox. Gmail refuses another user's id unless access has been delegated.
        return when (rest[0]) {
            "profile" -> Reply.json(JsonObject().apply {
                addProperty("emailAddress", email)
                addProperty("messagesTotal", messages.size)
                addProperty("threadsTotal", messages.values.map { it.threadId }.toSet().size)
                addProperty("historyId", historyId.toString())
            })
            "labels" -> labels(call, rest.getOrNull(1))
            "messages" -> messages(call, rest.drop(1))
            "threads" -> thread(call, rest.getOrNull(1) ?: return null)
            "drafts" -> drafts(call, rest.drop(1))
            "history" -> history(call)
            "settings" -> settings(call, rest.drop(1))
            else -> null
        }
    }

    private fun labels(call: Call, id: String?): Reply? {
        if (id == null) return when (call.method) {
            "GET" -> Reply.json(JsonObject().apply { add("labels", jsonArray(labels.values.map { labelJson(it) })) })
            "POST" -> {
                val body = call.json()
                val name = body.string("name") ?: badRequest("Invalid label name")
                if (labels.values.any { it.name.equals(name, true) }) throw ApiError(409, "Label name exists or conflicts", "failedPrecondition")
                val label = Label("Label_${nextLabel++}", name, "user")
                updateLabel(label, body)
                labels[label.id] = label
                Reply.json(labelJson(label))
            }
            else -> null
        }
        val label = labels[id] ?: notFound(id)
        return when (call.method) {
            "GET" -> Reply.json(labelJson(label))
            "PATCH", "PUT" -> {
                if (label.type == "system") badRequest("Invalid update request")
                updateLabel(label, call.json())
                Reply.json(labelJson(label))
            }
            "DELETE" -> {
                if (label.type == "system") badRequest("Invalid delete request")
                labels.remove(id)
                messages.values.filter { id in it.labelIds }.forEach { modify(it.id, emptyList(), listOf(id)) }
                Reply.empty()
            }
            else -> null
        }
    }

    private fun updateLabel(label: Label, body: JsonObject) {
        body.string("name")?.let { label.name = it }
        body.string("labelListVisibility")?.let { label.labelListVisibility = it }
        body.string("messageListVisibility")?.let { label.messageListVisibility = it }
        // Any color object is stored as sent, where Gmail accepts only colors from its fixed label
        // palette and answers 400 to any other.
        body.getAsJsonObject("color")?.let { label.color = it }
    }

    private fun labelJson(label: Label) = JsonObject().apply {
        val inLabel = messages.values.filter { label.id in it.labelIds }
        addProperty("id", label.id)
        addProperty("name", label.name)
        addProperty("type", label.type)
        label.labelListVisibility?.let { addProperty("labelListVisibility", it) }
        label.messageListVisibility?.let { addProperty("messageListVisibility", it) }
        label.color?.let { add("color", it) }
        addProperty("messagesTotal", inLabel.size)
        addProperty("messagesUnread", inLabel.count { "UNREAD" in it.labelIds })
        addProperty("threadsTotal", inLabel.map { it.threadId }.toSet().size)
        addProperty("threadsUnread", inLabel.filter { "UNREAD" in it.labelIds }.map { it.threadId }.toSet().size)
    }

    private fun messages(call: Call, rest: List<String>): Reply? {
        val body by lazy { call.json() }
        val id = rest.getOrNull(0)
        return when {
            id == null && call.method == "GET" -> {
                call.params("labelIds").forEach { if (it !in labels) badRequest("Invalid label: $it") }
                val found = search(call.params("labelIds"), call.param("q"), call.param("includeSpamTrash") == "true")
                val (items, next) = page(found, call.param("pageToken"), call.param("maxResults")?.toInt() ?: 100)
                Reply.json(JsonObject().apply {
                    if (items.isNotEmpty()) add("messages", jsonArray(items.map { idJson(it) }))
                    next?.let { addProperty("nextPageToken", it) }
                    addProperty("resultSizeEstimate", found.size)
                })
            }
            id == null && call.method == "POST" -> Reply.json(
                messageJson(add(decodeRaw(body), body.strings("labelIds"), body.string("threadId")), "minimal"))
            id == "send" -> Reply.json(messageJson(send(decodeRaw(body), body.string("threadId")), "minimal"))
            id == "batchModify" -> {
                body.strings("ids").forEach { modify(it, body.strings("addLabelIds"), body.strings("removeLabelIds")) }
                Reply.empty()
            }
            id == "batchDelete" -> {
                body.strings("ids").forEach { if (it in messages) delete(it) }
                Reply.empty()
            }
            rest.size == 1 && call.method == "GET" ->
                Reply.json(messageJson(messages[id] ?: notFound(id!!), call.param("format") ?: "full"))
            rest.size == 1 && call.method == "DELETE" -> {
                delete(id!!)
                Reply.empty()
            }
            rest.getOrNull(1) == "modify" ->
                Reply.json(messageJson(modify(id!!, body.strings("addLabelIds"), body.strings("removeLabelIds")), "minimal"))
            rest.getOrNull(1) == "trash" -> Reply.json(messageJson(modify(id!!, listOf("TRASH"), emptyList()), "minimal"))
            rest.getOrNull(1) == "untrash" -> Reply.json(messageJson(modify(id!!, emptyList(), listOf("TRASH")), "minimal"))
            rest.getOrNull(1) == "attachments" && rest.size == 3 -> attachment(messages[id] ?: notFound(id!!), rest[2])
            else -> null
        }
    }

    /** A sent message is kept under SENT; mail to the user's own address also lands in the inbox. */
    private fun send(raw: ByteArray, threadId: String?): Message {
        val recipients = readHeaders(raw).filter { it.first.lowercase() in listOf("to", "cc", "bcc") }
            .flatMap { ADDRESS.findAll(it.second).map { m -> m.groupValues[1].trim().trim('"').ifEmpty { null } to m.groupValues[2] }.toList() }
        val toSelf = recipients.any { it.second.equals(email, true) }
        recipients.filter { !it.second.equals(email, true) }.forEach { onSent(it.first, it.second) }
        // The raw message is stored as given and never delivered to other recipients, who only
        // reach onSent. No From, Date or Message-ID header is added, where Gmail delivers the mail
        // and fills in headers that are missing.
        return add(raw, if (toSelf) listOf("SENT", "INBOX", "UNREAD", "CATEGORY_PERSONAL") else listOf("SENT"), threadId)
    }

    /** Messages newest first that carry every label in [labelIds] and match [q]. */
    private fun search(labelIds: List<String>, q: String?, includeSpamTrash: Boolean): List<Message> {
        val terms = tokens(q ?: "")
        val asked = labelIds + terms.filter { it.startsWith("in:") || it.startsWith("label:") }.mapNotNull { labelIdFor(it.substringAfter(':')) }
        return messages.values.filter { m ->
            labelIds.all { it in m.labelIds } && terms.all { matches(m, it) } &&
                (includeSpamTrash || listOf("SPAM", "TRASH").none { it in m.labelIds && it !in asked })
        }.sortedWith(compareByDescending<Message> { it.internalDate }.thenByDescending { it.id })
    }

    private fun labelIdFor(name: String): String? =
        labels[name.uppercase()]?.id ?: labels[name]?.id ?: if (name.equals("drafts", true)) "DRAFT"
        else labels.values.firstOrNull { it.name.equals(name, true) || it.name.replace(' ', '-').equals(name, true) }?.id

    private fun matches(m: Message, term: String): Boolean {
        val negated = term.startsWith("-")
        val t = term.removePrefix("-")
        val op = if (':' in t) t.substringBefore(':').lowercase() else ""
        val value = t.substringAfter(':').trim('"')
        // Only the operators below are known. Any other, such as after:, before:, newer_than:,
        // larger: or filename:, and also OR or grouping with braces or parentheses, is looked for
        // as plain text in the raw message, unlike Gmail's search.
        val result = when (op) {
            "label", "in" -> labelIdFor(value)?.let { it in m.labelIds } ?: false
            "is" -> when (value.lowercase()) {
                "read" -> "UNREAD" !in m.labelIds
                else -> value.uppercase() in m.labelIds
            }
            "category" -> (if (value.equals("primary", true)) "CATEGORY_PERSONAL" else "CATEGORY_${value.uppercase()}") in m.labelIds
            "rfc822msgid" -> m.header("Message-ID")?.trim()?.trim('<', '>').equals(value.trim('<', '>'), true)
            "from", "to", "cc", "bcc", "subject" -> m.header(op)?.contains(value, true) ?: false
            "has" -> value == "attachment" && attachmentsOf(m).isNotEmpty()
            else -> String(m.raw, UTF_8).contains(t.trim('"'), true)
        }
        return result != negated
    }

    private fun thread(call: Call, id: String): Reply {
        val inThread = messages.values.filter { it.threadId == id }.sortedBy { it.internalDate }
        if (inThread.isEmpty()) notFound(id)
        return Reply.json(JsonObject().apply {
            addProperty("id", id)
            addProperty("historyId", inThread.maxOf { it.historyId }.toString())
            add("messages", jsonArray(inThread.map { messageJson(it, call.param("format") ?: "full") }))
        })
    }

    private fun drafts(call: Call, rest: List<String>): Reply? {
        val id = rest.getOrNull(0)
        return when {
            id == null && call.method == "GET" -> {
                val found = search(listOf("DRAFT"), call.param("q"), false).mapNotNull { m -> drafts.entries.firstOrNull { it.value == m.id } }
                val (items, next) = page(found, call.param("pageToken"), call.param("maxResults")?.toInt() ?: 100)
                Reply.json(JsonObject().apply {
                    if (items.isNotEmpty()) add("drafts", jsonArray(items.map { draftJson(it.key, "minimal") }))
                    next?.let { addProperty("nextPageToken", it) }
                    addProperty("resultSizeEstimate", found.size)
                })
            }
            id == null && call.method == "POST" -> {
                val draftId = "r" + (nextId++ and 0xffffff)
                drafts[draftId] = addDraft(call.json())
                Reply.json(draftJson(draftId, "minimal"))
            }
            id == "send" -> {
                val draftId = call.json().string("id") ?: badRequest("Missing draft id")
                val messageId = drafts.remove(draftId) ?: notFound(draftId)
                val draft = messages[messageId]!!
                delete(messageId)
                Reply.json(messageJson(send(draft.raw, draft.threadId), "minimal"))
            }
            id != null -> {
                val messageId = drafts[id] ?: notFound(id)
                when (call.method) {
                    "GET" -> Reply.json(draftJson(id, call.param("format") ?: "full"))
                    "PUT" -> {
                        delete(messageId)
                        drafts[id] = addDraft(call.json())
                        Reply.json(draftJson(id, "minimal"))
                    }
                    "DELETE" -> {
                        delete(messageId)
                        drafts.remove(id)
                        Reply.empty()
                    }
                    else -> null
                }
            }
            else -> null
        }
    }

    private fun addDraft(body: JsonObject): String {
        val message = body.getAsJsonObject("message") ?: badRequest("Missing draft message")
        return add(decodeRaw(message), listOf("DRAFT"), message.string("threadId")).id
    }

    private fun draftJson(id: String, format: String) = JsonObject().apply {
        addProperty("id", id)
        add("message", messageJson(messages[drafts[id]]!!, format))
    }

    private fun history(call: Call): Reply {
        val start = call.param("startHistoryId")?.toLongOrNull() ?: badRequest("Invalid startHistoryId")
        val labelId = call.param("labelId")
        val types = call.params("historyTypes")
        // Every record since the mailbox was made is kept, so any startHistoryId gets an answer.
        // Gmail answers 404 when the id is too old and a full sync is needed.
        val found = history.filter { it.id > start && (labelId == null || labelId in it.touched) && (types.isEmpty() || it.type in types) }
        val (items, next) = page(found, call.param("pageToken"), call.param("maxResults")?.toInt() ?: 100)
        return Reply.json(JsonObject().apply {
            if (items.isNotEmpty()) add("history", jsonArray(items.map { historyJson(it) }))
            next?.let { addProperty("nextPageToken", it) }
            addProperty("historyId", historyId.toString())
        })
    }

    private fun historyJson(h: History) = JsonObject().apply {
        addProperty("id", h.id.toString())
        add("messages", JsonArray().apply { add(idJson(h.message)) })
        val change = JsonObject().apply {
            add("message", idJson(h.message).apply { add("labelIds", stringArray(h.labelIds)) })
            if (h.changed.isNotEmpty()) add("labelIds", stringArray(h.changed))
        }
        add(h.type.replace("message", "messages").replace("label", "labels"), JsonArray().apply { add(change) })
    }

    private fun settings(call: Call, rest: List<String>): Reply? = when (rest.getOrNull(0)) {
        "sendAs" -> when {
            rest.size == 1 -> Reply.json(JsonObject().apply { add("sendAs", JsonArray().apply { add(sendAs) }) })
            !rest[1].equals(email, true) -> notFound(rest[1])
            call.method == "GET" -> Reply.json(sendAs)
            else -> Reply.json(sendAs.apply { merge(call.json()) })
        }
        "vacation" -> {
            if (call.method == "PUT") vacation = call.json()
            Reply.json(vacation)
        }
        else -> null
    }

    private fun idJson(m: Message) = JsonObject().apply {
        addProperty("id", m.id)
        addProperty("threadId", m.threadId)
    }

    /** A message as Gmail gives it: minimal (ids, labels, dates), full or metadata (with the MIME tree), raw. */
    private fun messageJson(m: Message, format: String) = idJson(m).apply {
        add("labelIds", stringArray(m.labelIds))
        addProperty("snippet", snippet(m))
        addProperty("historyId", m.historyId.toString())
        addProperty("internalDate", m.internalDate.toString())
        addProperty("sizeEstimate", m.raw.size)
        // The metadata format gives every top-level header because metadataHeaders is not read,
        // where Gmail then gives only the headers named there.
        when (format.lowercase()) {
            "raw" -> addProperty("raw", Base64.getUrlEncoder().encodeToString(m.raw))
            "full" -> add("payload", parse(m.raw, true))
            "metadata" -> add("payload", parse(m.raw, false))
        }
    }

    private fun attachment(m: Message, attachmentId: String): Reply {
        val part = attachmentsOf(m).firstOrNull { it.first == attachmentId } ?: notFound(attachmentId)
        return Reply.json(JsonObject().apply {
            addProperty("attachmentId", attachmentId)
            addProperty("size", part.second.size)
            addProperty("data", Base64.getUrlEncoder().encodeToString(part.second))
        })
    }

    /** The start of the message's text, as Gmail lists it. */
    fun snippet(m: Message): String {
        val text = leaves(m.raw).firstOrNull { it.mimeType == "text/plain" && it.filename.isEmpty() }
            ?.let { String(it.data, it.charset) } ?: ""
        // The snippet comes only from a text/plain part without a filename and is not
        // HTML-escaped, so a message whose text is only HTML gets an empty snippet. Gmail also
        // takes snippet text from HTML and escapes characters such as quotes.
        return text.replace(Regex("\\s+"), " ").trim().take(200)
    }

    private fun attachmentsOf(m: Message) = leaves(m.raw).filter { it.filename.isNotEmpty() }.map { attachmentId(it.partId) to it.data }

    private class Leaf(val partId: String, val mimeType: String, val filename: String, val charset: java.nio.charset.Charset, val data: ByteArray)

    private fun leaves(raw: ByteArray): List<Leaf> {
        val out = mutableListOf<Leaf>()
        fun walk(part: JsonObject) {
            val parts = part.getAsJsonArray("parts")
            if (parts != null) parts.forEach { walk(it.asJsonObject) } else {
                val data = part.getAsJsonObject("body").string("data")
                val headers = part.getAsJsonArray("headers").map { it.asJsonObject }
                val type = headers.firstOrNull { it.string("name").equals("Content-Type", true) }?.string("value")
                val charset = runCatching { java.nio.charset.Charset.forName(paramOf(type, "charset") ?: "UTF-8") }.getOrDefault(UTF_8)
                out += Leaf(part.string("partId")!!, part.string("mimeType")!!, part.string("filename")!!, charset,
                    Base64.getUrlDecoder().decode(data ?: ""))
            }
        }
        walk(parse(raw, true, keepAttachments = true))
        return out
    }

    companion object {
        val SYSTEM_LABELS = listOf("INBOX", "SENT", "DRAFT", "TRASH", "SPAM", "STARRED", "UNREAD", "IMPORTANT", "CHAT",
            "CATEGORY_PERSONAL", "CATEGORY_SOCIAL", "CATEGORY_PROMOTIONS", "CATEGORY_UPDATES", "CATEGORY_FORUMS")
        private val MESSAGE_ID = Regex("<[^>]+>")
        /** One address of an address list: an optional display name, then the address (bare or in <>). */
        private val ADDRESS = Regex("([^,<]*?)\\s*<?([^\\s<>,\"]+@[^\\s<>,\"]+)>?")

        private fun attachmentId(partId: String) = "ANGjdJ-part-$partId"

        private fun decodeRaw(body: JsonObject): ByteArray =
            Base64.getUrlDecoder().decode((body.string("raw") ?: badRequest("Missing raw message")).trim().trimEnd('='))

        private fun JsonObject.strings(name: String): List<String> = getAsJsonArray(name)?.map { it.asString } ?: emptyList()

        private fun tokens(q: String): List<String> = Regex("-?[A-Za-z0-9_]+:\"[^\"]*\"|\"[^\"]*\"|\\S+").findAll(q).map { it.value }.toList()

        private fun decodeWords(value: String): String = DecoderUtil.decodeEncodedWords(value, DecodeMonitor.SILENT)

        private fun paramOf(headerValue: String?, name: String): String? = headerValue?.let {
            RawFieldParser.DEFAULT.parseRawBody(RawField("X", it)).params.firstOrNull { p -> p.name.equals(name, true) }?.value
        }

        /** The message's top-level header fields, unfolded and with encoded words decoded. */
        fun readHeaders(raw: ByteArray): List<Pair<String, String>> {
            val stream = MimeTokenStream(MimeConfig.PERMISSIVE)
            stream.parse(ByteArrayInputStream(raw))
            val headers = mutableListOf<Pair<String, String>>()
            var state = stream.state
            while (state != EntityState.T_END_HEADER && state != EntityState.T_END_OF_STREAM) {
                if (state == EntityState.T_FIELD) headers += stream.field.name to decodeWords(stream.field.body)
                state = stream.next()
            }
            return headers
        }

        /**
         * Gmail's MessagePart tree of [raw]: partId, mimeType, filename, headers, and a body with
         * base64url data (or, for an attachment, an attachmentId) and its size. Without [bodies]
         * (the metadata format) only the top part's headers are given.
         */
        private fun parse(raw: ByteArray, bodies: Boolean, keepAttachments: Boolean = false): JsonObject {
            val stream = MimeTokenStream(MimeConfig.PERMISSIVE)
            stream.setRecursionMode(RecursionMode.M_NO_RECURSE)
            stream.parse(ByteArrayInputStream(raw))
            val stack = ArrayDeque<JsonObject>()
            var root: JsonObject? = null
            var state = stream.state
            while (state != EntityState.T_END_OF_STREAM) {
                when (state) {
                    EntityState.T_START_MESSAGE, EntityState.T_START_BODYPART -> {
                        val parent = stack.lastOrNull()
                        val part = JsonObject()
                        if (parent == null) {
                            part.addProperty("partId", "")
                            root = part
                        } else {
                            val siblings = parent.getAsJsonArray("parts") ?: JsonArray().also { parent.add("parts", it) }
                            val prefix = parent.string("partId")!!.let { if (it.isEmpty()) "" else "$it." }
                            part.addProperty("partId", prefix + siblings.size())
                            siblings.add(part)
                        }
                        part.add("headers", JsonArray())
                        stack.addLast(part)
                    }
                    EntityState.T_FIELD -> stack.last().getAsJsonArray("headers").add(JsonObject().apply {
                        addProperty("name", stream.field.name)
                        addProperty("value", decodeWords(stream.field.body))
                    })
                    EntityState.T_START_MULTIPART -> stack.last().apply {
                        addProperty("mimeType", stream.bodyDescriptor.mimeType)
                        addProperty("filename", "")
                        add("body", JsonObject().apply { addProperty("size", 0) })
                    }
                    EntityState.T_BODY -> {
                        val part = stack.last()
                        val data = stream.decodedInputStream.readBytes()
                        val headers = part.getAsJsonArray("headers").map { it.asJsonObject }
                        fun value(name: String) = headers.firstOrNull { it.string("name").equals(name, true) }?.string("value")
                        val filename = paramOf(value("Content-Disposition"), "filename") ?: paramOf(value("Content-Type"), "name") ?: ""
                        part.addProperty("mimeType", stream.bodyDescriptor.mimeType)
                        part.addProperty("filename", filename)
                        part.add("body", JsonObject().apply {
                            addProperty("size", data.size)
                            if (filename.isEmpty() || keepAttachments) addProperty("data", Base64.getUrlEncoder().encodeToString(data))
                            else addProperty("attachmentId", attachmentId(part.string("partId")!!))
                        })
                    }
                    EntityState.T_END_MESSAGE, EntityState.T_END_BODYPART -> stack.removeLast()
                    else -> {}
                }
                state = stream.next()
            }
            val result = root ?: JsonObject()
            if (!bodies) {
                result.remove("parts")
                result.remove("body")
            }
            return result
        }
    }
}
