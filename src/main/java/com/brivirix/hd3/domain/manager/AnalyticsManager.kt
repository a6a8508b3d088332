/*
 * Declares analytics reporting: a non-suspending tracking call for single actions, plus suspend
 * hooks for user info and app start, foreground and destroy.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.analytics.AnalyticsAction

interface AnalyticsManager {
    suspend fun reportUserInfo()
    fun tracking(action: AnalyticsAction)
    suspend fun destroyApp(action: AnalyticsAction)
    suspend fun startApp()
    suspend fun foregroundApp()
}
