/*
 * Lists the sources of a Kolon request: Auth and Block ask for a refresh, while Block and
 * Background count as background.
 */
package com.brivirix.hd3.domain.model

enum class KolonFromRequest {
    Splash,
    SplashError,
    Auth,
    Block,
    Invalid,
    Incomplete,
    Background,
    NewAccount;

    val isRequestRefresh: Boolean
        get() {
            return this == Auth || this == Block
        }

    val isBackground: Boolean
        get() {
            return this == Block || this == Background
        }
}
