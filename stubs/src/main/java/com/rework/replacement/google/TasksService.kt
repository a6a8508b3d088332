// Replacement for Google Tasks' REST API (part of the local Google replacement, see GoogleServer):
// the user's task lists and their tasks; deleted and cleared tasks stay listed as such.
package com.rework.replacement.google

import com.google.gson.JsonObject
import java.time.Instant

class TasksService(private val rootUrl: () -> String) {

    class TaskList(val id: String, var title: String) {
        var updated = System.currentTimeMillis()
        val tasks = linkedMapOf<String, JsonObject>()
    }

    private val lists = linkedMapOf<String, TaskList>()
    private var nextId = 1
    private var changes = 0L

    init {
        addList("My Tasks")
    }

    @Synchronized
    fun addList(title: String): String = newId("MTA").also { lists[it] = TaskList(it, title) }

    /** A task that another of the user's clients made in list [listId]. */
    @Synchronized
    fun addTask(listId: String, title: String, notes: String? = null): String =
        insert(list(listId), JsonObject().apply {
            addProperty("title", title)
            notes?.let { addProperty("notes", it) }
        }, null).string("id")!!

    @Synchronized
    fun tasks(listId: String): List<JsonObject> = list(listId).tasks.values.filter { it.get("deleted")?.asBoolean != true }

    private fun newId(prefix: String) = prefix + java.util.Base64.getUrlEncoder().withoutPadding()
        .encodeToString("%08d".format(nextId++).toByteArray())

    private fun list(id: String) = (if (id == "@default") lists.values.first() else lists[id]) ?: notFound(id)

    fun handle(call: Call, segments: List<String>): Reply? = when {
        segments == listOf("users", "@me", "lists") && call.method == "GET" -> {
            val (items, next) = page(lists.values.toList(), call.param("pageToken"), call.param("maxResults")?.toInt() ?: 20)
            Reply.json(JsonObject().apply {
                addProperty("kind", "tasks#taskLists")
                addProperty("etag", "\"$changes\"")
                add("items", jsonArray(items.map { listJson(it) }))
                next?.let { addProperty("nextPageToken", it) }
            })
        }
        segments == listOf("users", "@me", "lists") && call.method == "POST" ->
            Reply.json(listJson(list(addList(call.json().string("title") ?: badRequest("Missing title")))))
        segments.getOrNull(0) == "lists" && segments.getOrNull(2) == "tasks" -> tasks(call, list(segments[1]), segments.getOrNull(3))
        else -> null
    }

    private fun listJson(l: TaskList) = JsonObject().apply {
        addProperty("kind", "tasks#taskList")
        addProperty("id", l.id)
        addProperty("etag", "\"${l.updated}\"")
        addProperty("title", l.title)
        addProperty("updated", rfc3339(l.updated))
        addProperty("selfLink", "${rootUrl()}tasks/v1/users/@me/lists/${l.id}")
    }

    private fun tasks(call: Call, l: TaskList, id: String?): Reply? = when {
        id == null && call.method == "GET" -> {
            val updatedMin = call.param("updatedMin")?.let { Instant.parse(it).toEpochMilli() }
            val found = l.tasks.values.filter { t ->
                (call.param("showDeleted") == "true" || t.get("deleted")?.asBoolean != true) &&
                    (call.param("showHidden") == "true" || t.get("hidden")?.asBoolean != true) &&
                    (call.param("showCompleted") != "false" || t.string("status") != "completed") &&
                    (updatedMin == null || Instant.parse(t.string("updated")).toEpochMilli() >= updatedMin)
            }.sortedBy { it.string("position") }
            val (items, next) = page(found, call.param("pageToken"), call.param("maxResults")?.toInt() ?: 20)
            Reply.json(JsonObject().apply {
                addProperty("kind", "tasks#tasks")
                addProperty("etag", "\"$changes\"")
                add("items", jsonArray(items))
                next?.let { addProperty("nextPageToken", it) }
            })
        }
        id == null && call.method == "POST" -> Reply.json(insert(l, call.json(), call.param("parent")))
        id == null -> null
        call.method == "GET" -> Reply.json(l.tasks[id] ?: notFound(id))
        call.method == "PATCH" || call.method == "PUT" -> {
            val task = live(l, id).update(call, KEPT)
            if (task.string("status") == "completed" && !task.has("completed")) task.addProperty("completed", rfc3339(System.currentTimeMillis()))
            if (task.string("status") == "needsAction") task.remove("completed")
            Reply.json(touch(l, task))
        }
        call.method == "DELETE" -> {
            touch(l, live(l, id)).addProperty("deleted", true)
            Reply.empty()
        }
        else -> null
    }

    private fun insert(l: TaskList, body: JsonObject, parent: String?): JsonObject {
        val task = body.deepCopy()
        val taskId = newId("T")
        task.addProperty("kind", "tasks#task")
        task.addProperty("id", taskId)
        task.addProperty("selfLink", "${rootUrl()}tasks/v1/lists/${l.id}/tasks/$taskId")
        // The position grows with the list's size, counting deleted tasks, so a new task always
        // sorts last, whereas Google Tasks puts a task inserted without a previous sibling first.
        task.addProperty("position", "%020d".format(l.tasks.size))
        parent?.let { task.addProperty("parent", it) }
        if (!task.has("status")) task.addProperty("status", "needsAction")
        l.tasks[taskId] = task
        return touch(l, task)
    }

    private fun live(l: TaskList, id: String): JsonObject {
        val task = l.tasks[id] ?: notFound(id)
        if (task.get("deleted")?.asBoolean == true) notFound(id)
        return task
    }

    private fun touch(l: TaskList, task: JsonObject): JsonObject {
        changes++
        l.updated = System.currentTimeMillis()
        task.addProperty("etag", "\"$changes\"")
        task.addProperty("updated", rfc3339(l.updated))
        return task
    }

    companion object {
        private val KEPT = setOf("kind", "id", "etag", "selfLink", "position", "parent", "updated")
    }
}
