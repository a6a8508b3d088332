/*
 * Failure reasons carried by LandingResult.Failed and, optionally, by SelectAppConfig.
 */
package com.brivirix.hd3.domain.accountsetup

enum class LandingStatus {
    FailedDuplicateAccount,
    FailedDisallowDomain,
    FailedAutoDetect,
    FailedConfigUrl,
    FailedCompliance;
}
