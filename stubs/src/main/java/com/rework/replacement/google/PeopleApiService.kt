// Replacement for Google's People API (part of the local Google replacement, see GoogleServer):
// the user's contacts with photos, the "other contacts" Gmail collects, and contact groups, each
// listed with sync tokens; and the people of the user's domain directory, which searches find.
package com.rework.replacement.google

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64

class PeopleApiService(private val rootUrl: () -> String) {

    private val contacts = linkedMapOf<String, JsonObject>()
    private val otherContacts = linkedMapOf<String, JsonObject>()
    private val groups = linkedMapOf<String, JsonObject>()
    private val photos = mutableMapOf<String, ByteArray>()
    private val directory = mutableListOf<JsonObject>()

    /** Each change takes the next number; a sync token is the number at its listing. */
    private var changes = 0L
    private val changedAt = mutableMapOf<String, Long>()
    private var nextId = 1

    init {
        listOf("myContacts" to "My Contacts", "starred" to "Starred", "friends" to "Friends", "family" to "Family",
            "coworkers" to "Coworkers").forEach { (id, name) -> addGroup("contactGroups/$id", id, name, "SYSTEM_CONTACT_GROUP") }
    }

    @Synchronized
    fun contacts(): List<JsonObject> = contacts.values.filter { !deleted(it) }

    /** A contact that another of the user's clients made. */
    @Synchronized
    fun addContact(person: JsonObject): String = create(person).string("resourceName")!!

    /** A person of the user's domain, as its administrator entered them. */
    @Synchronized
    fun addDirectoryPerson(person: JsonObject) {
        nameDisplays(person)
        person.addProperty("resourceName", "people/d${nextId++}")
        directory += person
    }

    @Synchronized
    fun addGroup(name: String): String = addGroup("contactGroups/" + Integer.toHexString(0x100000 + nextId++), name, name, "USER_CONTACT_GROUP")

    /** Someone the user mailed, as Gmail keeps them: name and address only. */
    @Synchronized
    fun noteOtherContact(name: String?, address: String) {
        val all = contacts() + otherContacts.values
        if (all.any { p -> p.getAsJsonArray("emailAddresses")?.any { it.asJsonObject.string("value").equals(address, true) } == true }) return
        val person = JsonObject().apply {
            if (!name.isNullOrBlank()) add("names", JsonArray().apply { add(JsonObject().apply { addProperty("displayName", name) }) })
            add("emailAddresses", JsonArray().apply { add(JsonObject().apply { addProperty("value", address) }) })
        }
        store(otherContacts, "otherContacts/c${nextId++}", person)
    }

    private fun addGroup(resourceName: String, name: String, formattedName: String, type: String): String {
        store(groups, resourceName, JsonObject().apply {
            addProperty("name", name)
            addProperty("formattedName", formattedName)
            addProperty("groupType", type)
        })
        return resourceName
    }

    private fun store(into: MutableMap<String, JsonObject>, resourceName: String, item: JsonObject): JsonObject {
        nameDisplays(item)
        changes++
        changedAt[resourceName] = changes
        item.addProperty("resourceName", resourceName)
        item.addProperty("etag", "%E$changes")
        into[resourceName] = item
        return item
    }

    fun handle(call: Call, segments: List<String>): Reply? {
        val first = segments.getOrNull(0) ?: return null
        val last = segments.last()
        val action = if (':' in last) last.substringAfter(':') else null
        val resourceName = segments.joinToString("/").substringBefore(':')
        return when {
            segments == listOf("people", "me", "connections") -> list(call, contacts, "connections", "personFields")
            segments == listOf("otherContacts") -> list(call, otherContacts, "otherContacts", "readMask")
            // Groups come in pages of 100 by default (set in list), whereas the People API's
            // contactGroups.list defaults to 30 when pageSize is unset or 0.
            segments == listOf("contactGroups") && call.method == "GET" -> list(call, groups, "contactGroups", null)
            segments == listOf("contactGroups") && call.method == "POST" -> {
                val name = call.json().getAsJsonObject("contactGroup")?.string("name") ?: badRequest("Missing name")
                Reply.json(groupJson(groups[addGroup(name)]!!))
            }
            first.substringBefore(':') != "people" -> null
            action == "searchDirectoryPeople" -> searchDirectory(call)
            action == "createContact" -> Reply.json(create(call.json()))
            action == "batchDeleteContacts" -> {
                call.json().getAsJsonArray("resourceNames")?.forEach { delete(it.asString) }
                Reply.json(JsonObject())
            }
            action == "updateContact" -> Reply.json(update(resourceName, call.json(), call.param("updatePersonFields")))
            action == "deleteContact" -> {
                delete(resourceName)
                Reply.json(JsonObject())
            }
            action == "updateContactPhoto" -> Reply.json(JsonObject().apply {
                add("person", setPhoto(resourceName, Base64.getDecoder().decode(call.json().string("photoBytes") ?: badRequest("Missing photoBytes"))))
            })
            action == "deleteContactPhoto" -> Reply.json(JsonObject().apply { add("person", setPhoto(resourceName, null)) })
            action == null && call.method == "GET" -> Reply.json(live(resourceName))
            else -> null
        }
    }

    /** A contact's photo, at the URL its person gives (no sign-in, as for Google's photo hosts). */
    @Synchronized
    fun photo(id: String): Reply = Reply(200, photos[id] ?: notFound(id), "image/jpeg")

    private fun live(resourceName: String): JsonObject {
        val person = contacts[resourceName] ?: notFound(resourceName)
        if (deleted(person)) notFound(resourceName)
        return person
    }

    /** The directory's people with a word of a name or address starting with the query, a page of them. */
    private fun searchDirectory(call: Call): Reply {
        // Only query is checked and read here, whereas the People API also requires readMask and
        // sources on searchDirectoryPeople.
        val query = call.param("query")?.lowercase() ?: badRequest("query is required")
        val found = directory.filter { person ->
            listOf("names", "emailAddresses").flatMap { person.getAsJsonArray(it)?.toList().orEmpty() }
                .flatMap { field -> field.asJsonObject.entrySet().filter { it.value.isJsonPrimitive }.map { it.value.asString.lowercase() } }
                .any { text -> text.split(' ', '@', '.').any { it.startsWith(query) } }
        }
        val (items, next) = page(found, call.param("pageToken"), call.param("pageSize")?.toInt() ?: 100)
        return Reply.json(JsonObject().apply {
            add("people", jsonArray(items))
            next?.let { addProperty("nextPageToken", it) }
            addProperty("totalSize", found.size)
        })
    }

    private fun create(body: JsonObject): JsonObject {
        val person = body.deepCopy()
        person.remove("etag")
        val memberships = person.getAsJsonArray("memberships") ?: JsonArray().also { person.add("memberships", it) }
        if (memberships.none { it.asJsonObject.getAsJsonObject("contactGroupMembership")?.string("contactGroupResourceName") == "contactGroups/myContacts" }) {
            memberships.add(membership("contactGroups/myContacts"))
        }
        val id = "c${nextId++}"
        person.add("metadata", JsonObject().apply {
            add("sources", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("type", "CONTACT")
                    addProperty("id", id)
                    addProperty("updateTime", rfc3339(System.currentTimeMillis()))
                })
            })
            addProperty("objectType", "PERSON")
        })
        return store(contacts, "people/$id", person)
    }

    /** Replaces the fields that [fields] names; the person's etag must be the current one. */
    private fun update(resourceName: String, body: JsonObject, fields: String?): JsonObject {
        val person = live(resourceName)
        if (fields.isNullOrEmpty()) badRequest("updatePersonFields mask is required")
        // A body without an etag is applied unchecked, and only the top-level etag is compared,
        // whereas the People API checks the etag in person.metadata.sources and answers 400 when
        // that source is missing.
        if (body.string("etag") != null && body.string("etag") != person.string("etag")) {
            throw ApiError(400, "Request person.etag is different than the current person.etag. Clear local cache and get the latest person.", "failedPrecondition")
        }
        fields.split(',').map { it.trim() }.forEach { field ->
            if (body.has(field)) person.add(field, body.get(field)) else person.remove(field)
        }
        return store(contacts, resourceName, person)
    }

    private fun delete(resourceName: String) {
        val person = live(resourceName)
        person.entrySet().map { it.key }.filter { it != "resourceName" }.forEach { person.remove(it) }
        person.add("metadata", JsonObject().apply { addProperty("deleted", true) })
        photos.remove(resourceName.substringAfter('/'))
        store(contacts, resourceName, person)
    }

    private fun setPhoto(resourceName: String, bytes: ByteArray?): JsonObject {
        val person = live(resourceName)
        val id = resourceName.substringAfter('/')
        if (bytes == null) {
            photos.remove(id)
            person.remove("photos")
        } else {
            photos[id] = bytes
            person.add("photos", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("url", "${rootUrl()}photos/$id?v=${changes + 1}")
                    add("metadata", JsonObject().apply { addProperty("primary", true) })
                })
            })
        }
        return store(contacts, resourceName, person)
    }

    /**
     * A page of [items]. With a sync token, only those changed since (deleted ones as tombstones);
     * the next sync token comes with the last page.
     */
    private fun list(call: Call, items: Map<String, JsonObject>, key: String, maskName: String?): Reply {
        if (maskName != null && call.param(maskName).isNullOrEmpty()) badRequest("$maskName is required")
        val syncToken = call.param("syncToken")
        // A token here never expires with age, and only one that does not parse gets the expired
        // error, whereas People API sync tokens expire after seven days.
        val since = syncToken?.let { it.removePrefix("sync-").toLongOrNull() ?: throw ApiError(400, "Sync token is expired", "failedPrecondition") }
        val found = items.values.filter { if (since == null) !deleted(it) else (changedAt[it.string("resourceName")] ?: 0) > since }
        val (pageItems, next) = page(found, call.param("pageToken"), call.param("pageSize")?.toInt() ?: 100)
        return Reply.json(JsonObject().apply {
            if (pageItems.isNotEmpty()) add(key, jsonArray(pageItems.map { if (key == "contactGroups") groupJson(it) else it }))
            next?.let { addProperty("nextPageToken", it) }
            if (next == null && (key == "contactGroups" || call.param("requestSyncToken") == "true")) addProperty("nextSyncToken", "sync-$changes")
            if (key == "connections") {
                addProperty("totalPeople", found.size)
                addProperty("totalItems", found.size)
            } else if (key == "contactGroups") addProperty("totalItems", found.size)
        })
    }

    private fun groupJson(group: JsonObject) = group.deepCopy().apply {
        val resourceName = string("resourceName")
        addProperty("memberCount", contacts().count { p ->
            p.getAsJsonArray("memberships")?.any { it.asJsonObject.getAsJsonObject("contactGroupMembership")?.string("contactGroupResourceName") == resourceName } == true
        })
    }

    companion object {
        /** The display forms the server derives from each structured name. */
        private fun nameDisplays(person: JsonObject) = person.getAsJsonArray("names")?.map { it.asJsonObject }?.forEach { name ->
            fun part(field: String) = name.string(field)?.takeIf { it.isNotBlank() }
            val first = listOfNotNull(part("honorificPrefix"), part("givenName"), part("middleName"))
            val display = (first + listOfNotNull(part("familyName"), part("honorificSuffix"))).joinToString(" ")
            if (display.isEmpty()) return@forEach
            name.addProperty("displayName", display)
            name.addProperty("displayNameLastFirst", listOfNotNull(part("familyName"), first.joinToString(" ").ifEmpty { null }).joinToString(", "))
            name.addProperty("unstructuredName", display)
        }

        private fun deleted(person: JsonObject) = person.getAsJsonObject("metadata")?.get("deleted")?.asBoolean == true

        private fun membership(group: String) = JsonObject().apply {
            add("contactGroupMembership", JsonObject().apply {
                addProperty("contactGroupId", group.substringAfter('/'))
                addProperty("contactGroupResourceName", group)
            })
        }
    }
}
