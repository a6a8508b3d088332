/*
 * The three license kinds: bundle, time-limited and in-app purchase.
 */
package com.brivirix.hd3.domain.model

enum class LicenseType {
    Bundle,
    TimeLimited,
    InAppPurchase,
}
