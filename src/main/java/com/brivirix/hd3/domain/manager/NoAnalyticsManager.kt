/*
 * AnalyticsManager singleton in which all five overrides have empty bodies, so user-info reports,
 * tracking and app start, foreground and destroy events return without doing anything.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.analytics.AnalyticsAction

object NoAnalyticsManager : AnalyticsManager {

    override suspend fun reportUserInfo() {

    }

    override fun tracking(action: AnalyticsAction) {

    }

    override suspend fun destroyApp(action: AnalyticsAction) {

    }

    override suspend fun startApp() {

    }

    override suspend fun foregroundApp() {

    }
}
