/*
 * Bundles a notification id with its text fields and optional image bytes.
 */
package com.brivirix.hd3.domain.model.notification

data class NxNotification(
    val id: NotificationId,
    val title: String,
    val image: ByteArray? = null,
    val subTitle: String,
    val content: String
)
