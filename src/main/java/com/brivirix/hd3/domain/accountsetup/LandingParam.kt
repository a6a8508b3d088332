/*
 * Input to LandingHandler.landing. The appConfigId field falls back to AppConfigId.default when
 * omitted.
 */
package com.brivirix.hd3.domain.accountsetup

import com.brivirix.hd3.domain.restriction.AppConfigId

data class LandingParam(
    val isManualSetup: Boolean,
    val emailAddress: String,
    val appConfigId: AppConfigId = AppConfigId.default
)
