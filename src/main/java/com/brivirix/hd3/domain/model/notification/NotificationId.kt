package com.brivirix.hd3.domain.model.notification

data class NotificationId(
    val id: Long,
    val style: NxNotificationStyle,
    val args: Long = 0,
    val args2: Long = 0,
) {

    /**
     * Joins id, style ordinal and args with dashes; for example, id 5, ordinal 2 and args 7 give
     * "5-2-7". Event adds args2 as a fourth part.
     */
    val identifier: String
        get() = if (style == NxNotificationStyle.Event) {
            "$id-${style.ordinal}-$args-$args2"
        } else {
            "$id-${style.ordinal}-$args"
        }

    companion object {
        /**
         * Style is read back by ordinal, so reordering NxNotificationStyle changes how stored
         * identifiers parse. A fourth part, when present, is read as args2, and a two-part string leaves
         * args at 0.
         */
        fun from(identifier: String): NotificationId? {
            val parts = identifier.split("-")

            if (parts.size < 2) {
                return null
            }

            return if (parts.size == 2) {
                NotificationId(
                    id = parts[0].toLong(),
                    style = NxNotificationStyle.entries[parts[1].toInt()],
                )
            } else {
                NotificationId(
                    id = parts[0].toLong(),
                    style = NxNotificationStyle.entries[parts[1].toInt()],
                    args = parts[2].toLong(),
                    args2 = parts.getOrNull(3)?.toLong() ?: 0,
                )
            }
        }
    }
}
