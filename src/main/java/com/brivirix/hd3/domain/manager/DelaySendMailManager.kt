/*
 * Declares a single call that cancels the delayed-send notification.
 */
package com.brivirix.hd3.domain.manager

interface DelaySendMailManager {
    fun cancelNotify()
}
