/*
 * Declares a single action that shows a notification-permission dialog when one is needed.
 */
package com.brivirix.hd3.domain.manager

interface NotificationPermission {

    fun showDialogIfNeed()
}
