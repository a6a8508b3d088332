/*
 * Provides the default do-not-disturb settings as a DoNotDisturbDefault value.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.notification.DoNotDisturbDefault

interface DefaultSettingManager {
    fun getDefaultDotNotDisturb(): DoNotDisturbDefault
}
