/*
 * Models the identities mail can be sent as, in four kinds, and converts lists of them to and from
 * a JSON array string. create picks the kind for each array element from its "type" key. The
 * companion toJson writes each element through that element's own toJson. Default has no JSON
 * form, so it never survives a round trip.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

sealed interface SendMailAs {
    val id: Long
    val name: String
    val emailAddress: String
    val type: SendMailAsType
    val canSetting: Boolean

    /**
     * The base returns null and Default keeps it, so the list serializer skips Default entries.
     */
    fun toJson(): JsonElement? { return null }

    data class Default(
        override val id: Long,
        override val name: String,
        override val emailAddress: String,
    ): SendMailAs {
        override val canSetting: Boolean = true
        override val type: SendMailAsType = SendMailAsType.Default
    }

    @Serializable
    data class Group(
        override val id: Long,
        override val name: String,
        override val emailAddress: String,
        override val type: SendMailAsType,
        val serverId: String?,
    ): SendMailAs {
        /**
         * Starts false and can only change inside the class; because it sits outside the
         * constructor, the generated equals, hashCode and copy ignore it.
         */
        override var canSetting: Boolean = false
            private set

        override fun toJson(): JsonElement {
            return Json.encodeToJsonElement(Group.serializer(), this)
        }
    }

    @Serializable
    data class Internal(
        override val id: Long,
        override val name: String,
        override val emailAddress: String,
        override val type: SendMailAsType,
        val serverId: String?,
        val enabled: Boolean = true,
    ): SendMailAs {
        override val canSetting: Boolean = true

        override fun toJson(): JsonElement {
            return Json.encodeToJsonElement(Internal.serializer(), this)
        }
    }

    @Serializable
    data class External(
        override val id: Long,
        override val name: String,
        override val emailAddress: String,
        val password: SecurePassword,
        val serverAddress: String,
        val port: Int,
        val securityType: Int,
        val replyTo: String? = null
    ): SendMailAs {
        override val canSetting: Boolean = true

        override val type: SendMailAsType = SendMailAsType.External

        override fun toJson(): JsonElement {
            return Json.encodeToJsonElement(External.serializer(), this)
        }

        // Maps the security type to connection flags; unknown types give 0.
        fun getFlags(): Int {
            var flags = 0
            when (securityType) {
                1 -> flags = 1
                2 -> flags = 9
                3 -> flags = 2
                4 -> flags = 10
                else -> {}
            }
            return flags
        }
    }

    companion object {
        fun create(sendMailAs: String?): List<SendMailAs> {
            // Null and empty input both give an empty list; a string that is not a JSON array
            // throws from the next line, outside the per-element catch.
            if (sendMailAs == null || sendMailAs.isEmpty()) return emptyList()

            val arrayElements = Json.decodeFromString(JsonArray.serializer(), sendMailAs)
            val result = arrayElements.mapNotNull {
                val jsonObject = it.jsonObject
                try {
                    // Elements without a "type" key are read as External; a string type of exactly
                    // "Group" gives Group, and any other type value, including a non-string one,
                    // gives Internal.
                    if (!jsonObject.containsKey("type")) {
                        Json.decodeFromJsonElement(External.serializer(), it)
                    } else {
                        val jsonPrimitive = jsonObject["type"]?.jsonPrimitive
                        if (jsonPrimitive?.isString == true && jsonPrimitive.content == "Group") {
                            jsonWithOption.decodeFromJsonElement(Group.serializer(), it)
                        } else {
                            jsonWithOption.decodeFromJsonElement(Internal.serializer(), it)
                        }
                    }
                } catch (e: Exception) {
                    // A failing element is logged and dropped, so the result can be shorter than
                    // the input array.
                    e.printStackTrace()
                    null
                }
            }
            return result
        }

        fun toJson(sendMailAs: List<SendMailAs>?): String? {
            // Returns null for a null or empty list, but a list holding only Default entries
            // yields the string "[]".
            if (sendMailAs.isNullOrEmpty()) return null
            val sendMailAsJson = sendMailAs.mapNotNull { it.toJson() }
            return Json.encodeToString(JsonArray.serializer(), JsonArray(sendMailAsJson))
        }
    }
}
