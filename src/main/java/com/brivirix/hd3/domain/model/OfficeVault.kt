/*
 * Turns one raw streamed event, given as JSON text, into a typed Event whose payload is one
 * variant of the sealed OfficeVault interface. createEvent parses the outer record through
 * OfficeVaultRaw and maps its event string to an EventType. It then picks a payload variant from
 * that type and, for update events, from which key the data object carries. Each variant exposes a
 * title, an optional description and an isEmpty flag, so any payload can be handled the same way.
 * An unknown event string or an update with no matching key produces null instead of an Event.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed interface OfficeVault {
    val title: String?
    val description: String?

    val isEmpty: Boolean

    /**
     * Each sid is the exact, case-sensitive string expected in the raw event field.
     */
    enum class EventType(val sid: String) {
        Start("start"),
        Progress("progress"),
        Update("update"),
        Complete("complete"),
        Error("error");

        companion object {
            /**
             * Returns null when no entry matches, e.g. "done" or "Start" both give null.
             */
            fun of(value: String) = entries.firstOrNull { it.sid == value }
        }
    }

    @Serializable
    data class Event(
        val type: EventType,
        val data: OfficeVault
    ) {
        /**
         * True for both Complete and Error, so either outcome ends the stream as far as this flag
         * is concerned.
         */
        val isCompleted: Boolean
            get() = type == EventType.Complete || type == EventType.Error

        /**
         * Delegates to the payload; among the variants here only Message and Answer can report
         * empty.
         */
        val isEmpty: Boolean
            get() = data.isEmpty
    }

    @Serializable
    data class Message(
        val message: String
    ) : OfficeVault {
        /**
         * Title mirrors the message text, so isEmpty is true for "" or whitespace-only text such
         * as "  ".
         */
        override val title: String = message
        /**
         * Declared with a private setter but never assigned in this class, so it stays null.
         */
        override var description: String? = null
            private set

        override val isEmpty: Boolean
            get() = title.isBlank()

        companion object {
            fun create(json: String): Message {
                return jsonWithOption.decodeFromString(json)
            }
        }
    }

    @Serializable
    data class ErrorMsg(
        val message: String
    ) : OfficeVault {
        /**
         * The title is fixed and the server text becomes the description; isEmpty is always false,
         * so an error payload never reports empty.
         */
        override val title: String = "Error"
        override val description: String = message

        override val isEmpty: Boolean
            get() = false

        companion object {
            fun create(json: String): ErrorMsg {
                return jsonWithOption.decodeFromString(json)
            }
        }
    }

    @Serializable
    data class Node(
        @SerialName("current_node") val currentNode: String
    ) : OfficeVault {
        /**
         * The progress node name from current_node becomes the title.
         */
        override val title: String = currentNode
        override var description: String? = null
            private set

        override val isEmpty: Boolean
            get() = false

        companion object {
            fun create(json: String): Node {
                return jsonWithOption.decodeFromString(json)
            }
        }
    }

    /**
     * Summary of one source message, built from chunks in createEvent; time stays a string and
     * serves as the sort key.
     */
    @Serializable
    data class ChunkEmail(
        val messageId: String,
        val subject: String,
        val time: String?
    )

    /**
     * chunks keeps every decoded chunk in order, while emails holds one entry per distinct
     * non-empty messageId.
     */
    @Serializable
    data class ChunkGroup(
        val chunks: List<Chunk>,
        val emails: List<ChunkEmail>
    ) : OfficeVault {
        override val title: String = "Retrieved Email Chunks"
        override var description: String? = null
            private set

        override val isEmpty: Boolean
            get() = false
    }

    @Serializable
    data class Chunk(
        @SerialName("email_id") val emailId: String,
        @SerialName("chunk_index") val chunkIndex: Int,
        val time: String? = null,
        @SerialName("from_email") val fromEmail: String? = null,
        @SerialName("message_id") val messageId: String? = null,
        @SerialName("to_emails") val toEmails: List<String> = emptyList(),
        @SerialName("cc_emails") val ccEmails: List<String> = emptyList(),
        val content: String?,
        val score: Float? = 0f,
        val subject: String = ""
    ) : OfficeVault {
        override val title: String = "Retrieved Email Chunks"
        override var description: String? = null
            private set

        override val isEmpty: Boolean
            get() = false

        companion object {
            /**
             * Expects JSON array text; null or blank input gives an empty list without attempting
             * to decode.
             */
            fun create(json: String?): List<Chunk> {
                if (json.isNullOrBlank()) {
                    return emptyList()
                }
                return jsonWithOption.decodeFromString(json)
            }
        }
    }

    @Serializable
    data class Thinking(
        @SerialName("thinking_process") val data: String? = null
    ): OfficeVault {
        override val title: String = "Thinking Process"
        /**
         * The description comes from thinking_process and may be null, yet isEmpty stays false.
         */
        override val description: String? = data

        override val isEmpty: Boolean
            get() = false

        companion object {
            fun create(json: String): Thinking {
                return jsonWithOption.decodeFromString(json)
            }
        }
    }

    @Serializable
    data class Answer(
        val answer: String? = null
    ): OfficeVault {
        override val title: String? = "Answer"
        override val description: String? = answer

        /**
         * Empty when answer is null or "", even though the title is always set.
         */
        override val isEmpty: Boolean
            get() = description.isNullOrEmpty()

        companion object {
            fun create(json: String): Answer {
                return jsonWithOption.decodeFromString(json)
            }
        }
    }

    @Serializable
    data class NextQuery(
        @SerialName("next_query") val nextQuery: String? = null
    ): OfficeVault {
        override val title: String = "Suggested Next Query"
        override val description: String? = nextQuery

        override val isEmpty: Boolean
            get() = false

        companion object {
            fun create(json: String): NextQuery {
                return jsonWithOption.decodeFromString(json)
            }
        }
    }
    @Serializable
    data class EsQuery(
        @SerialName("es_query") val esQuery: String? = null,
        @SerialName("vector_query") val vectorQuery: String? = null
    ): OfficeVault {
        override val title: String? = "EsQuery/VectorQuery"

        /**
         * Built on every read, and null parts print as "null"; e.g. esQuery "a" with no vector
         * query gives "ESQuery: a\nVectorQuery: null\n".
         */
        override val description: String?
            get() = "ESQuery: $esQuery\nVectorQuery: $vectorQuery\n"

        override val isEmpty: Boolean
            get() = false

        companion object {
            fun create(json: String): EsQuery {
                return jsonWithOption.decodeFromString(json)
            }
        }
    }

    companion object {
        fun createEvent(json: String): Event? {
            // The data object is turned back into JSON text with toString and handed to each
            // variant's own decoder.
            val item = OfficeVaultRaw.create(json)
            // Unknown event strings stop here with null, before any payload is decoded.
            val type = EventType.of(item.event) ?: return null

            val data: OfficeVault? = when (type) {
                // Start and Complete payloads share the Message shape.
                EventType.Start, EventType.Complete -> Message.create(item.data.toString())
                EventType.Error -> ErrorMsg.create(item.data.toString())
                EventType.Progress -> Node.create(item.data.toString())
                EventType.Update -> {
                    // The first key present wins, checked top to bottom; e.g. data holding both
                    // answer and thinking_process decodes as Answer.
                    when {
                        item.data["answer"] != null -> Answer.create(item.data.toString())
                        item.data["thinking_process"] != null -> Thinking.create(item.data.toString())
                        item.data["retrieved_chunks"] != null -> {
                            // Only the retrieved_chunks value is decoded, not the whole data
                            // object.
                            val chunks = Chunk.create(item.data["retrieved_chunks"]?.toString())
                            // One entry per distinct message, newest first
                            val emails = chunks.mapNotNull {
                                // Chunks without a message id are left out of emails but still
                                // kept in chunks.
                                if (it.messageId.isNullOrEmpty()) {
                                    null
                                } else {
                                    // distinctBy keeps the first chunk seen for each id, so its
                                    // subject and time are used; the newest-first sort compares
                                    // time as plain strings, and null times sort last.
                                    ChunkEmail(it.messageId, it.subject, it.time)
                                }
                            }.distinctBy { it.messageId }.sortedByDescending { it.time }

                            ChunkGroup(chunks, emails)
                        }

                        item.data["answer"] != null -> Answer.create(item.data.toString())
                        item.data["es_query"] != null -> EsQuery.create(item.data.toString())
                        item.data["next_query"] != null -> NextQuery.create(item.data.toString())
                        else -> {
                            println(">>>> item = $item")
                            null
                        }
                    }
                }
            }

            // A null payload means no Event; otherwise the type and payload are paired.
            return data?.let {
                Event(type, it)
            }
        }
    }

}
