/*
 * Callback contract notified when app configuration has been applied.
 */
package com.brivirix.hd3.domain.restriction

interface AppConfigChangeManager {
    fun appConfigApplied(intuneLock: Boolean)
}
