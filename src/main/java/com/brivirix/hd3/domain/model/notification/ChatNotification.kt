/*
 * Holds a chat notification setting and converts it to and from a JSON string. Both enums are
 * stored by ordinal and read back by index, so reordering either enum changes what saved data
 * means. Blank or unparseable input falls back to defaults built from the caller's
 * DoNotDisturbDefault.
 */
package com.brivirix.hd3.domain.model.notification

import com.brivirix.hd3.LogTimber
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class ChatNotification(
    var status: ChatNotificationStatus,
    var customNotificationTypes: List<ChatNotificationAttr>,
    val notification: Notification,
    val channelInfo: NxChannelInfo = NxChannelInfo.default
) : Parcelable {
    /**
     * Attrs become a comma-joined ordinal string rather than a JSON array; the default list
     * Message, Mention, Reaction is written as "0,3,1".
     */
    fun toJson(): String {
        val json = JSONObject()
        json.put("status", status.ordinal)
        val attrs = customNotificationTypes.map { it.ordinal }
        json.put("customNotificationTypes", attrs.joinToString(","))
        json.put("notification", notification.toJson())
        json.put("channelInfo", channelInfo.toJson())
        return json.toString()
    }

    companion object {
        /**
         * A new instance, returned for every blank room JSON.
         */
        private val defaultRoom get() = ChatNotification(ChatNotificationStatus.On, ChatNotificationAttr.default, Notification.createEmpty(), NxChannelInfo.default)
        private const val defaultChannelName = "Chat notification"

        /**
         * On blank input this returns defaultRoom, whose notification comes from
         * Notification.createEmpty() and ignores doNotDisturbDefault; other input goes through
         * fromJson.
         */
        @JvmStatic
        fun fromRoomJson(json: String?, doNotDisturbDefault: DoNotDisturbDefault): ChatNotification {
            if (json.isNullOrBlank()) {
                return defaultRoom
            }

            return fromJson(json, doNotDisturbDefault)
        }

        /**
         * Status and attrs are taken as given, not checked against each other; channel info is
         * built from -1, defaultChannelName and 0.
         */
        @JvmStatic
        fun from(
            status: ChatNotificationStatus,
            attrs: List<ChatNotificationAttr>
        ): ChatNotification {
            val notification = Notification.createEmpty()
            val channelInfo = NxChannelInfo(
                -1,
                defaultChannelName,
                0
            )

            return ChatNotification(
                status,
                attrs,
                notification,
                channelInfo
            )
        }

        /**
         * Any exception while parsing, such as malformed JSON, a non-numeric attr entry or an
         * ordinal past the enum's end, is logged and replaced by createDefault.
         */
        @JvmStatic
        fun fromJson(json: String?, doNotDisturbDefault: DoNotDisturbDefault): ChatNotification {
            if (json.isNullOrBlank()) {
                return createDefault(doNotDisturbDefault)
            }

            try {
                val obj = JSONObject(json)
                // A missing status key reads as On's ordinal.
                val status = ChatNotificationStatus.values()[obj.optInt("status", ChatNotificationStatus.On.ordinal)]

                val attrString = obj.optString("customNotificationTypes")
                // A missing or blank string gives an empty list, not ChatNotificationAttr.default;
                // "0,3" parses to Message, Mention.
                val customeNotificationTypes = if (attrString.isNotBlank()) {
                    val attrValues = attrString.split(",").map { it.toInt() }
                    attrValues.map { ChatNotificationAttr.values()[it] }
                } else {
                    emptyList()
                }
                val notificationJson = obj.optJSONObject("notification")
                val channelInfo = NxChannelInfo.fromJson(obj.optJSONObject("channelInfo"), defaultChannelName)
                val attributes = if (notificationJson != null) {
                    Notification(notificationJson, doNotDisturbDefault)
                } else {
                    Notification.createNotification(NotificationType.Chat, doNotDisturbDefault)
                }

                return ChatNotification(
                    status,
                    customeNotificationTypes,
                    attributes,
                    channelInfo
                )
            } catch (e: Exception) {
                LogTimber.wtf(e)
                return createDefault(doNotDisturbDefault)
            }
        }

        /**
         * Status On, the default attr list, a chat-type notification from doNotDisturbDefault and
         * the same channel info that from builds.
         */
        private fun createDefault(doNotDisturbDefault: DoNotDisturbDefault): ChatNotification {
            val status = ChatNotificationStatus.On
            val customNotificationTypes = ChatNotificationAttr.default
            val attributes =
                Notification.createNotification(NotificationType.Chat, doNotDisturbDefault)
            val channelInfo = NxChannelInfo(
                -1,
                defaultChannelName,
                0
            )
            return ChatNotification(
                status,
                customNotificationTypes,
                attributes,
                channelInfo
            )
        }
    }
}
