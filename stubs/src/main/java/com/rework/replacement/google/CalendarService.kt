// Replacement for Google Calendar's REST API (part of the local Google replacement, see
// GoogleServer): the user's calendars and their events, with sync tokens, colors and free/busy.
package com.rework.replacement.google

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset

class CalendarService(private val email: String, private val rootUrl: () -> String) {

    class Calendar(val id: String, var summary: String, val primary: Boolean) {
        var colorId = "14"
        val events = linkedMapOf<String, JsonObject>()
    }

    private val calendars = linkedMapOf(email to Calendar(email, email, true))

    /** Each change of an event takes the next number; a sync token is the number at its listing. */
    private var changes = 0L
    private val changedAt = mutableMapOf<String, Long>()
    private var nextEvent = 1

    @Synchronized
    fun addCalendar(summary: String): String {
        val id = "c_${calendars.size}${summary.lowercase().filter { it.isLetterOrDigit() }}@group.calendar.google.com"
        calendars[id] = Calendar(id, summary, false).apply { colorId = "${calendars.size + 1}" }
        return id
    }

    /** An event that another of the user's clients made in calendar [calendarId]. */
    @Synchronized
    fun addEvent(calendarId: String, event: JsonObject): String = insert(calendar(calendarId), event, false).string("id")!!

    @Synchronized
    fun events(calendarId: String): List<JsonObject> = calendar(calendarId).events.values.filter { it.string("status") != "cancelled" }

    fun handle(call: Call, segments: List<String>): Reply? = when {
        segments.take(3) == listOf("users", "me", "calendarList") && segments.size == 3 && call.method == "GET" ->
            Reply.json(JsonObject().apply {
                addProperty("kind", "calendar#calendarList")
                addProperty("etag", "\"$changes\"")
                add("items", jsonArray(calendars.values.map { listEntry(it) }))
            })
        segments == listOf("colors") -> Reply.json(colors())
        segments == listOf("freeBusy") -> freeBusy(call.json())
        segments.getOrNull(0) == "calendars" && segments.getOrNull(2) == "events" -> events(call, calendar(segments[1]), segments.drop(3))
        else -> null
    }

    private fun calendar(id: String) = calendars[if (id == "primary") email else id] ?: notFound(id)

    private fun listEntry(c: Calendar) = JsonObject().apply {
        val (background, foreground) = CALENDAR_COLORS[c.colorId.toInt() % CALENDAR_COLORS.size]
        addProperty("kind", "calendar#calendarListEntry")
        addProperty("etag", "\"${c.events.size}\"")
        addProperty("id", c.id)
        addProperty("summary", c.summary)
        // Every calendar entry, and every event list, gives UTC as its time zone, where Google
        // Calendar gives the time zone set for the calendar.
        addProperty("timeZone", "UTC")
        addProperty("colorId", c.colorId)
        addProperty("backgroundColor", background)
        addProperty("foregroundColor", foreground)
        addProperty("accessRole", "owner")
        if (c.primary) addProperty("primary", true)
    }

    private fun events(call: Call, c: Calendar, rest: List<String>): Reply? {
        val id = rest.getOrNull(0)
        return when {
            id == null && call.method == "GET" -> list(call, c)
            id == null && call.method == "POST" -> Reply.json(insert(c, call.json(), call.param("conferenceDataVersion") == "1"))
            id == null -> null
            rest.getOrNull(1) == "move" -> {
                val event = live(c, id)
                val destination = calendar(call.param("destination") ?: badRequest("Missing destination"))
                c.events.remove(id)
                changedAt.remove(id)
                destination.events[id] = event
                Reply.json(touch(event))
            }
            call.method == "GET" -> Reply.json(c.events[id] ?: notFound(id))
            call.method == "PATCH" || call.method == "PUT" -> {
                val event = live(c, id).update(call, KEPT)
                conference(event, call.param("conferenceDataVersion") == "1")
                event.addProperty("sequence", (event.get("sequence")?.asInt ?: 0) + 1)
                Reply.json(touch(event))
            }
            call.method == "DELETE" -> {
                touch(live(c, id)).addProperty("status", "cancelled")
                Reply.empty()
            }
            else -> null
        }
    }

    private fun live(c: Calendar, id: String): JsonObject {
        val event = c.events[id] ?: notFound(id)
        if (event.string("status") == "cancelled") throw ApiError(410, "Resource has been deleted", "deleted")
        return event
    }

    private fun insert(c: Calendar, body: JsonObject, withConference: Boolean): JsonObject {
        val id = body.string("id") ?: "ev%06d%s".format(nextEvent++, Integer.toHexString(c.id.hashCode()))
        if (c.events[id]?.string("status") == "confirmed") throw ApiError(409, "The requested identifier already exists.", "duplicate")
        val event = body.deepCopy()
        event.addProperty("kind", "calendar#event")
        event.addProperty("id", id)
        if (!event.has("iCalUID")) event.addProperty("iCalUID", "$id@google.com")
        event.addProperty("status", "confirmed")
        event.addProperty("sequence", 0)
        event.addProperty("created", rfc3339(System.currentTimeMillis()))
        event.addProperty("htmlLink", "${rootUrl()}calendar/event?eid=$id")
        val self = JsonObject().apply {
            addProperty("email", email)
            addProperty("self", true)
        }
        event.add("creator", self)
        if (!event.has("organizer")) event.add("organizer", self)
        conference(event, withConference)
        c.events[id] = event
        return touch(event)
    }

    /** A requested Meet conference gets its id, video entry point and hangout link. */
    private fun conference(event: JsonObject, withConference: Boolean) {
        val request = event.getAsJsonObject("conferenceData")?.getAsJsonObject("createRequest") ?: return
        if (!withConference) return
        val code = "meet-" + event.string("id")!!.takeLast(8)
        val uri = "${rootUrl()}meet/$code"
        event.add("conferenceData", JsonObject().apply {
            add("createRequest", request.deepCopy().apply {
                add("status", JsonObject().apply { addProperty("statusCode", "success") })
            })
            addProperty("conferenceId", code)
            add("conferenceSolution", JsonObject().apply {
                add("key", JsonObject().apply { addProperty("type", "hangoutsMeet") })
                addProperty("name", "Google Meet")
            })
            add("entryPoints", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("entryPointType", "video")
                    addProperty("uri", uri)
                    addProperty("label", uri.substringAfter("://"))
                })
            })
        })
        event.addProperty("hangoutLink", uri)
    }

    private fun touch(event: JsonObject): JsonObject {
        changes++
        changedAt[event.string("id")!!] = changes
        event.addProperty("updated", rfc3339(System.currentTimeMillis()))
        event.addProperty("etag", "\"$changes\"")
        return event
    }

    /**
     * With a sync token: every event changed since, cancelled ones included. Without: the live
     * events (and cancelled ones when showDeleted), filtered by time range and text.
     */
    private fun list(call: Call, c: Calendar): Reply {
        val syncToken = call.param("syncToken")
        val since = syncToken?.let { it.removePrefix("sync-").toLongOrNull() ?: throw ApiError(410, "Sync token is no longer valid, a full sync is required.", "fullSyncRequired") }
        val timeMin = call.param("timeMin")?.let { OffsetDateTime.parse(it).toInstant().toEpochMilli() }
        val timeMax = call.param("timeMax")?.let { OffsetDateTime.parse(it).toInstant().toEpochMilli() }
        val q = call.param("q")
        // Events come back in insertion order, because orderBy and singleEvents are not read and
        // recurring events are never expanded into instances. The q filter looks only at summary,
        // description and location, where Google Calendar also searches attendees and the
        // organizer.
        val found = c.events.values.filter { e ->
            if (since != null) (changedAt[e.string("id")] ?: 0) > since
            else (call.param("showDeleted") == "true" || e.string("status") != "cancelled") &&
                (timeMin == null || millis(e.getAsJsonObject("end")) > timeMin) &&
                (timeMax == null || millis(e.getAsJsonObject("start")) < timeMax) &&
                (q == null || listOf("summary", "description", "location").any { e.string(it)?.contains(q, true) == true }) &&
                (call.param("iCalUID") == null || e.string("iCalUID") == call.param("iCalUID"))
        }
        val (items, next) = page(found, call.param("pageToken"), call.param("maxResults")?.toInt() ?: 250)
        return Reply.json(JsonObject().apply {
            addProperty("kind", "calendar#events")
            addProperty("summary", c.summary)
            addProperty("updated", rfc3339(System.currentTimeMillis()))
            addProperty("timeZone", "UTC")
            addProperty("accessRole", "owner")
            // The default reminder is always a popup ten minutes ahead, where Google Calendar
            // returns the reminders set for the calendar.
            add("defaultReminders", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("method", "popup")
                    addProperty("minutes", 10)
                })
            })
            add("items", jsonArray(items))
            if (next != null) addProperty("nextPageToken", next) else addProperty("nextSyncToken", "sync-$changes")
        })
    }

    private fun freeBusy(body: JsonObject): Reply {
        val from = OffsetDateTime.parse(body.string("timeMin")).toInstant().toEpochMilli()
        val to = OffsetDateTime.parse(body.string("timeMax")).toInstant().toEpochMilli()
        return Reply.json(JsonObject().apply {
            addProperty("kind", "calendar#freeBusy")
            add("calendars", JsonObject().apply {
                body.getAsJsonArray("items")?.map { it.asJsonObject.string("id")!! }?.forEach { id ->
                    val events = calendars[if (id == "primary") email else id]?.events?.values.orEmpty()
                        .filter { it.string("status") != "cancelled" && it.string("transparency") != "transparent" }
                        .filter { millis(it.getAsJsonObject("end")) > from && millis(it.getAsJsonObject("start")) < to }
                    add(id, JsonObject().apply {
                        add("busy", jsonArray(events.map { e ->
                            JsonObject().apply {
                                addProperty("start", rfc3339(maxOf(from, millis(e.getAsJsonObject("start")))))
                                addProperty("end", rfc3339(minOf(to, millis(e.getAsJsonObject("end")))))
                            }
                        }))
                    })
                }
            })
        })
    }

    private fun colors() = JsonObject().apply {
        addProperty("kind", "calendar#colors")
        addProperty("updated", "2012-02-14T00:00:00.000Z")
        fun palette(colors: List<Pair<String, String>>) = JsonObject().apply {
            colors.forEachIndexed { i, (background, foreground) ->
                add("${i + 1}", JsonObject().apply {
                    addProperty("background", background)
                    addProperty("foreground", foreground)
                })
            }
        }
        add("calendar", palette(CALENDAR_COLORS))
        add("event", palette(EVENT_COLORS))
    }

    companion object {
        private val KEPT = setOf("kind", "id", "iCalUID", "status", "created", "creator", "htmlLink", "sequence", "etag", "updated")

        private val CALENDAR_COLORS = listOf("#ac725e", "#d06b64", "#f83a22", "#fa573c", "#ff7537", "#ffad46", "#42d692",
            "#16a765", "#7bd148", "#b3dc6c", "#fbe983", "#fad165", "#92e1c0", "#9fe1e7", "#9fc6e7", "#4986e7")
            .map { it to "#000000" }
        private val EVENT_COLORS = listOf("#a4bdfc", "#7ae7bf", "#dbadff", "#ff887c", "#fbd75b", "#ffb878", "#46d6db",
            "#e1e1e1", "#5484ed", "#51b749", "#dc2127").map { it to "#1d1d1d" }

        /** An event time: {dateTime} or an all-day {date}. */
        private fun millis(time: JsonObject?): Long = when {
            time == null -> 0L
            time.has("dateTime") -> OffsetDateTime.parse(time.string("dateTime")).toInstant().toEpochMilli()
            time.has("date") -> LocalDate.parse(time.string("date")).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
            else -> 0L
        }
    }
}
