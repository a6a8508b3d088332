package com.brivirix.hd3.domain.model.eventbus

/**
 * Names lifecycle events for the app, screen, system and user session, such as foreground or sleep
 * changes.
 */
enum class SystemEvent {
    AppRaisedToForeground,
    AppMovedToBackground,
    AppHidden,
    AppUnhidden,
    AppReopened,
    ScreenAboutToSleep,
    ScreenAwoke,
    SystemAboutToSleep,
    UserSessionDeactivated,
    UserSessionActivated,
    SystemAwoke
}
