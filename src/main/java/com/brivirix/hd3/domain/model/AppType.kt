/*
 * Each built-in app's appName equals its entry name, and of finds the two entries without one
 * through the entry name alone.
 */
package com.brivirix.hd3.domain.model

/**
 * The kinds of app the launcher shows. appName is the key a built-in app is pinned and configured
 * by; web apps and customized entries have none. Ids are built from the ordinal (AppItem), so the
 * order of the entries must not change.
 */
enum class AppType(val appName: String?) {
    DirectCloud("DirectCloud"),
    WebApp(null),
    AllInOneContacts("AllInOneContacts"),
    Contacts("Contacts"),
    Customize(null),
    Sori("Sori");

    companion object {
        /**
         * The type whose appName or entry name equals the value (case ignored), else defaultType.
         */
        @JvmStatic
        fun of(value: String?, defaultType: AppType? = null): AppType? {
            if (value.isNullOrBlank()) return defaultType
            return entries.firstOrNull {
                // equals on a null appName returns false, so of("webapp") reaches WebApp only by
                // its entry name, while of("SORI") gives Sori.
                it.appName.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true)
            } ?: defaultType
        }
    }
}
