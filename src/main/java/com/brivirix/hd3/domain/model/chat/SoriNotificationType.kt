/*
 * Enum of notification types, each tied to a string value; a lookup turns a string back into an
 * entry, falling back to Text.
 */
package com.brivirix.hd3.domain.model.chat

/**
 * Notification Type
 */
enum class SoriNotificationType(val value: String) {
    Text("Text"),
    Voice("Voice"),
    Images("Images"),
    Docs("Docs"),
    Emoticon("Emoticon"),
    RoomAdded("RoomAdded"),
    Info("Info");

    companion object {
        /**
         * Matches the exact, case-sensitive value, so "Voice" gives Voice while "voice" falls
         * through to Text.
         */
        fun of(value: String): SoriNotificationType {
            return entries.firstOrNull {
                it.value == value
            } ?: Text
        }
    }
}
