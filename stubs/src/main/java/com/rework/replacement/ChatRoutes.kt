/*
 * Stand-in for the vendor's team chat service (part of the vendor replacement, VendorServer): rooms,
 * their members, messages, comments, files and each member's own flags (favourite, archive,
 * notification, last read), kept in memory, and its realtime socket (a WebSocket on 127.0.0.1 and an
 * ephemeral port of its own, signed in with the same bearer token) that hands each room's members
 * what happens in it as events {"type": ..., "data": ...}.
 */
package com.rework.replacement

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * Keeps chat rooms as JSON objects in memory under a numeric id, together with each room's
 * messages and comments, uploaded file bytes under random keys, and each user's own flags per
 * room, such as read marks, favourite, archive and notification. Request routes first check access
 * through room (an active room the user has entered, or a public one) and managed (channel
 * managers only), and then change the stored JSON in place. Messages, reactions, room edits and
 * member changes are sent as {"type", "data"} events to the room's entered members over a
 * WebSocket server on a local ephemeral port, where each connection is tied to a user by its
 * bearer token when it opens. start must run before any route or socketUrl is used, because it
 * creates that socket and waits until it listens. Deleting a room, message or member only sets its
 * status to 0, so the entry stays in the data.
 */
class ChatRoutes(private val platform: PlatformRoutes) : VendorRoutes {
    private val rooms = linkedMapOf<Long, JSONObject>()
    private val items = mutableMapOf<Long, MutableList<JSONObject>>()
    private val files = mutableMapOf<String, ByteArray>()
    private val own = mutableMapOf<Pair<Long, String>, JSONObject>()
    private val favoriteOrder = mutableMapOf<String, List<Long>>()
    private var nextId = 1L
    private lateinit var socket: Socket

    /** What the server answers requests under, so that socket events and requests take turns. */
    private var lock: Any = this

    /** The realtime socket's address, which the chat's sign-in hands out. */
    val socketUrl: String get() = "ws://127.0.0.1:${socket.port}/"

    private inner class Socket : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
        val started = CountDownLatch(1)

        override fun onStart() = started.countDown()

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            val user = platform.userOf(handshake.getFieldValue("Authorization").removePrefix("Bearer "))
            if (user == null) conn.close(4001, "not signed in") else conn.setAttachment(user)
        }

        /** Read marks and typing: kept (reads) and handed to the room's other members. */
        override fun onMessage(conn: WebSocket, message: String) = synchronized(lock) {
            val user = conn.getAttachment<String>() ?: return
            val event = JSONObject(message)
            val data = event.getJSONObject("data")
            val room = rooms[data.getLong("chat_room_id")] ?: return
            if (event.getString("type") == "read") flags(room, user).put("lastReadMessageId", data.getString("message_id"))
            broadcast(room, event.getString("type"), JSONObject(data.toString()).put("email", user), except = user)
        }

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}

        override fun onError(conn: WebSocket?, ex: Exception) {}
    }

    override fun start(server: VendorServer) {
        lock = server
        socket = Socket().apply { isReuseAddr = true }
        socket.start()
        socket.started.await()
    }

    override fun stop() = socket.stop(0)

    private fun members(room: JSONObject) = room.getJSONArray("members").let { list -> List(list.length()) { list.getJSONObject(it) } }

    private fun entered(room: JSONObject) = members(room).filter { it.getInt("status") == 1 }.map { it.getString("email") }

    private fun flags(room: JSONObject, user: String) = own.getOrPut(room.getLong("chatRoomId") to user) { JSONObject() }

    /** The room as [user] sees it: with its own flags and where it stands. */
    private fun view(room: JSONObject, user: String): JSONObject {
        val self = members(room).firstOrNull { it.getString("email") == user }
        val flags = flags(room, user)
        return JSONObject(room.toString()).put("selfMemberType", self?.getString("type") ?: "notmember").put("selfMemberStatus", self?.getInt("status") ?: 0)
            .put("favorite", flags.optBoolean("favorite")).put("archive", flags.optBoolean("archive")).put("notification", flags.opt("notification"))
            .put("lastReadMessageId", flags.opt("lastReadMessageId"))
            .put("favoriteOrder", favoriteOrder[user]?.indexOf(room.getLong("chatRoomId")) ?: 0)
            .put("unreadFlags", room.opt("latestMessageId") != null && room.opt("latestMessageId") != flags.opt("lastReadMessageId"))
    }

    private fun broadcast(room: JSONObject, type: String, data: JSONObject, except: String? = null) {
        val to = entered(room) - setOfNotNull(except)
        val event = JSONObject().put("type", type).put("data", data).toString()
        socket.connections.filter { it.getAttachment<String>() in to }.forEach { it.send(event) }
    }

    private fun room(call: Call): JSONObject {
        val room = rooms[call.longParam("id")]?.takeIf { it.getInt("status") == 1 } ?: throw Refused(404, "no room ${call.param("id")}")
        if (call.user !in entered(room) && room.getString("accessRole") != "public") throw Refused(403, "not a member")
        return room
    }

    private fun managed(call: Call) = room(call).also { room ->
        val type = members(room).firstOrNull { it.getString("email") == call.user }?.getString("type")
        if (room.getString("roomType") == "channel" && type != "manager") throw Refused(403, "only a manager changes the room")
    }

    private fun member(email: String, type: String) =
        JSONObject().put("email", email).put("name", platform.users().firstOrNull { it.first == email }?.second ?: email.substringBefore('@'))
            .put("type", type).put("status", 1).put("createdAt", System.currentTimeMillis())

    /** Adds [item] (a message or a comment) to [room] for [sender] and hands it to the room's members. */
    private fun post(room: JSONObject, sender: String, json: JSONObject, type: String = "message"): JSONObject {
        val now = System.currentTimeMillis()
        val item = JSONObject().put("messageId", UUID.randomUUID().toString()).put("primaryId", room.getString("primaryId")).put("sender", sender)
            .put("content", json.optString("content")).put("type", type).put("createdTime", now).put("updateTime", now).put("status", 1)
            .put("clientMessageId", json.opt("clientMessageId")).put("chatRoomId", room.getLong("chatRoomId")).put("commentCount", 0)
            .put("parentId", json.opt("parentId")).put("mentions", json.optJSONArray("mentions") ?: JSONArray())
            .put("files", json.optJSONArray("files") ?: JSONArray()).put("reactions", JSONArray()).put("reply", json.opt("reply"))
            .put("system", json.opt("system"))
        items.getOrPut(room.getLong("chatRoomId")) { mutableListOf() } += item
        if (type == "comment") {
            items.getValue(room.getLong("chatRoomId")).firstOrNull { it.getString("messageId") == json.getString("parentId") }
                ?.let { parent -> parent.put("commentCount", parent.getInt("commentCount") + 1) }
        } else {
            room.put("latestMessageId", item.getString("messageId")).put("latestMessageTime", now).put("updateAt", now)
                .put("snippet", item.getString("content")).put("sender", sender)
        }
        flags(room, sender).put("lastReadMessageId", item.getString("messageId"))
        broadcast(room, if (type == "system") "system" else type, item)
        return item
    }

    private fun system(room: JSONObject, who: String, change: String, emails: List<String>) =
        post(room, who, JSONObject().put("content", "").put("system", JSONObject().put("type", change).put("who", who).put("users", JSONArray(emails))), "system")

    private fun itemOf(call: Call) = items[room(call).getLong("chatRoomId")]?.firstOrNull { it.getString("messageId") == call.param("messageId") }
        ?: throw Refused(404, "no item ${call.param("messageId")}")

    private fun page(call: Call, all: List<JSONObject>): Reply {
        val offset = call.query["offset"]?.toInt() ?: 0
        val limit = call.query["limit"]?.toInt() ?: 30
        return ok(JSONObject().put("items", JSONArray(all.drop(offset).take(limit))).put("hasNext", offset + limit < all.size))
    }

    private fun userRooms(user: String) = rooms.values.filter { it.getInt("status") == 1 && user in entered(it) }

    private fun emails(json: JSONObject) = json.getJSONArray("emails").let { list -> List(list.length()) { list.getString(it).lowercase() } }

    override val routes = listOf(
        Route("POST", "chat/login") { call ->
            call.user
            ok(JSONObject().put("accessToken", call.header("Authorization")!!.removePrefix("Bearer ")).put("userId", call.user)
                .put("validFrom", System.currentTimeMillis()).put("validTo", System.currentTimeMillis() + 3_600_000).put("socket", socketUrl))
        },
        Route("GET", "chat/rooms") { call -> ok(JSONArray(userRooms(call.user).map { view(it, call.user) })) },
        Route("POST", "chat/rooms") { call ->
            val json = call.json()
            val type = json.getString("roomType")
            if (rooms.values.any { it.getString("primaryId") == json.getString("primaryId") }) throw Refused(409, "the room exists")
            if (type == "channel" && rooms.values.any { it.getInt("status") == 1 && it.getString("roomType") == type && it.getString("title").equals(json.optString("title"), true) }) {
                throw Refused(409, "a channel has that name")
            }
            val invited = emails(json).filter { email -> platform.users().any { it.first == email } } - call.user
            val now = System.currentTimeMillis()
            val id = nextId++
            val room = JSONObject().put("chatRoomId", id).put("primaryId", json.getString("primaryId")).put("title", json.optString("title"))
                .put("roomType", type).put("accessRole", json.optString("accessRole", "private")).put("description", json.opt("description"))
                .put("workspaceId", platform.workspaceId).put("createAt", now).put("updateAt", now).put("latestMessageTime", now).put("status", 1)
                .put("members", JSONArray(listOf(member(call.user, "manager")) + invited.map { member(it, "member") }))
            rooms[id] = room
            json.optJSONObject("firstMessage")?.let { post(room, call.user, it) }
            broadcast(room, "room", room)
            ok(view(room, call.user))
        },
        Route("GET", "chat/rooms/primary/{primaryId}") { call ->
            val room = rooms.values.firstOrNull { it.getString("primaryId") == call.param("primaryId") && it.getInt("status") == 1 }
            room?.takeIf { call.user in entered(it) || it.getString("accessRole") == "public" }?.let { ok(view(it, call.user)) } ?: ok()
        },
        Route("GET", "chat/rooms/{id}") { call -> ok(view(room(call), call.user)) },
        Route("PUT", "chat/rooms/{id}") { call ->
            val room = managed(call)
            val json = call.json()
            for (key in listOf("title", "description", "accessRole", "photo")) if (json.has(key)) room.put(key, json.get(key))
            room.put("updateAt", System.currentTimeMillis())
            broadcast(room, "room", room)
            ok(view(room, call.user))
        },
        Route("DELETE", "chat/rooms/{id}") { call -> managed(call).put("status", 0); ok() },
        Route("POST", "chat/rooms/{id}/members") { call ->
            val room = room(call)
            val added = emails(call.json()).filter { email -> email !in entered(room) && platform.users().any { it.first == email } }
            members(room).filter { it.getString("email") in added }.forEach { it.put("status", 1) }
            added.filter { email -> members(room).none { it.getString("email") == email } }.forEach { room.getJSONArray("members").put(member(it, "member")) }
            if (added.isNotEmpty()) system(room, call.user, "add_member", added)
            ok(JSONObject().put("added", JSONArray(added)))
        },
        Route("POST", "chat/rooms/{id}/members/remove") { call ->
            val room = room(call)
            val leaving = emails(call.json())
            if (leaving != listOf(call.user)) managed(call)
            val removed = members(room).filter { it.getString("email") in leaving && it.getInt("status") == 1 }
            if (removed.isEmpty()) throw Refused(404, "not members of the room")
            system(room, call.user, "leave_member", removed.map { it.getString("email") })
            removed.forEach { it.put("status", 0) }
            ok()
        },
        Route("GET", "chat/rooms/{id}/members") { call ->
            val room = room(call)
            val reads = entered(room).map { JSONObject().put("email", it).put("messageId", flags(room, it).opt("lastReadMessageId")) }
            ok(JSONObject().put("members", JSONArray(members(room))).put("lastReadMessageId", flags(room, call.user).opt("lastReadMessageId"))
                .put("reads", JSONArray(reads)))
        },
        Route("POST", "chat/members/check") { call ->
            val json = call.json()
            val room = json.optLong("roomId", -1).let { rooms[it] }
            ok(JSONArray(emails(json).map { email ->
                val status = when {
                    room != null && email in entered(room) -> "Yes"
                    platform.users().any { it.first == email } -> "Yes"
                    else -> "No"
                }
                JSONObject().put("email", email).put("status", status)
            }))
        },
        Route("GET", "chat/members") { call ->
            val query = call.query["q"].orEmpty()
            ok(JSONArray(platform.users().filter { (email, name) -> query.isNotBlank() && (email.contains(query, true) || name?.contains(query, true) == true) }
                .map { (email, _) -> member(email, "member") }))
        },
        Route("GET", "chat/rooms/{id}/messages") { call ->
            val since = call.query["since"]?.toLong() ?: 0
            val parent = call.query["parent"]
            ok(JSONArray(items[room(call).getLong("chatRoomId")].orEmpty().filter { item ->
                item.getLong("updateTime") >= since && if (parent == null) item.getString("type") != "comment" else item.optString("parentId") == parent
            }))
        },
        Route("POST", "chat/rooms/{id}/messages") { call ->
            val room = room(call)
            if (call.user !in entered(room)) throw Refused(403, "not a member")
            val json = call.json()
            ok(post(room, call.user, json, if (json.has("parentId")) "comment" else "message"))
        },
        Route("GET", "chat/rooms/{id}/messages/{messageId}") { call -> ok(itemOf(call)) },
        Route("PUT", "chat/rooms/{id}/messages/{messageId}") { call ->
            val item = itemOf(call)
            if (item.getString("sender") != call.user) throw Refused(403, "not the sender")
            val json = call.json()
            item.put("content", json.getString("content")).put("status", 2).put("updateTime", System.currentTimeMillis())
            for (key in listOf("mentions", "files", "reply")) if (json.has(key)) item.put(key, json.get(key))
            broadcast(room(call), item.getString("type"), item)
            ok(item)
        },
        Route("DELETE", "chat/rooms/{id}/messages/{messageId}") { call ->
            val item = itemOf(call)
            if (item.getString("sender") != call.user) throw Refused(403, "not the sender")
            item.put("status", 0).put("content", "").put("updateTime", System.currentTimeMillis())
            broadcast(room(call), item.getString("type"), item)
            ok()
        },
        Route("PUT", "chat/rooms/{id}/messages/{messageId}/reactions") { call ->
            val item = itemOf(call)
            val reaction = call.json().put("email", call.user)
            val reactions = item.getJSONArray("reactions")
            (0 until reactions.length()).firstOrNull { reactions.getJSONObject(it).getString("email") == call.user }?.let { reactions.remove(it) }
            if (!reaction.optBoolean("clear")) reactions.put(reaction)
            broadcast(room(call), "reaction", JSONObject().put("chatRoomId", call.longParam("id")).put("messageId", item.getString("messageId")).put("type", item.getString("type")).put("reaction", reaction))
            ok(item)
        },
        Route("PUT", "chat/rooms/{id}/flags") { call ->
            val room = room(call)
            val json = call.json()
            json.keys().forEach { flags(room, call.user).put(it, json.get(it)) }
            ok(view(room, call.user))
        },
        Route("PUT", "chat/favorites") { call ->
            val ids = call.jsonArray()
            favoriteOrder[call.user] = List(ids.length()) { ids.getLong(it) }
            ok()
        },
        Route("POST", "chat/rooms/{id}/convert") { call ->
            val room = room(call)
            if (room.getString("roomType") != "direct_message") throw Refused(400, "only a direct message becomes a channel")
            room.put("roomType", "channel").put("title", call.json().getString("title"))
            members(room).first { it.getString("email") == call.user }.put("type", "manager")
            system(room, call.user, "convert_chat_room", emptyList())
            ok(view(room, call.user))
        },
        Route("GET", "chat/channels") { call ->
            val query = call.query["q"].orEmpty()
            page(call, rooms.values.filter { it.getInt("status") == 1 && it.getString("roomType") == "channel" && it.getString("accessRole") == "public" && it.getString("title").contains(query, true) }
                .map { view(it, call.user) })
        },
        Route("GET", "chat/search") { call ->
            val query = call.query["q"].orEmpty()
            val mentions = call.query["mentions"] == "true"
            val comments = call.query["comments"] == "true"
            page(call, userRooms(call.user).flatMap { items[it.getLong("chatRoomId")].orEmpty() }.filter { item ->
                item.getInt("status") != 0 && when {
                    mentions -> item.getJSONArray("mentions").toString().contains(call.user)
                    comments -> item.getString("type") == "comment"
                    else -> query.isNotBlank() && item.getString("content").contains(query, true)
                }
            }.reversed())
        },
        Route("POST", "chat/rooms/{id}/files") { call ->
            room(call)
            val json = call.json()
            val key = UUID.randomUUID().toString()
            files[key] = Base64.getDecoder().decode(json.getString("data"))
            ok(JSONObject().put("fileKey", key).put("name", json.getString("name")).put("size", files.getValue(key).size).put("mimeType", json.optString("mimeType")))
        },
        Route("GET", "chat/rooms/{id}/files/{key}") { call ->
            room(call)
            Reply(200, files[call.param("key")] ?: throw Refused(404, "no file"), "application/octet-stream")
        },
        Route("DELETE", "chat/rooms/{id}/files/{key}") { call -> room(call); files.remove(call.param("key")) ?: throw Refused(404, "no file"); ok() },
    )
}
