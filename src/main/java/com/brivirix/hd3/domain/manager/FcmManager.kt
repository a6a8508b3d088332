/*
 * Declares one suspending call that returns an FCM token as a String.
 */
package com.brivirix.hd3.domain.manager

interface FcmManager {
    suspend fun getFcmToken(): String
}
