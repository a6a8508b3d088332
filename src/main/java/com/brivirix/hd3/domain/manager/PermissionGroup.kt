/*
 * Lists seven permission groups, with storage split into audio, media and all.
 */
package com.brivirix.hd3.domain.manager

enum class PermissionGroup {
    Calendar,
    Contacts,
    SMS,
    AudioStorage,
    MediaStorage,
    AllStorage,
    Camera
}
