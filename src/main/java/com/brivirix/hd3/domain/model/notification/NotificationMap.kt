package com.brivirix.hd3.domain.model.notification

/**
 * The notifications being shown, by notification id (NotificationStore); no caller reads one yet.
 */
class NotificationMap : LinkedHashMap<NotificationId, NxNotification>()
