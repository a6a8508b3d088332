/*
 * Lists four kinds of app configuration store, by profile or Intune.
 */
package com.brivirix.hd3.domain.model

enum class AppConfigStoreType {
    WorkProfile,
    Intune,
    MarketProfile,
    PersonalProfile,
}
