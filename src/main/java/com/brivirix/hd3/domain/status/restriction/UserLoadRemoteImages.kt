/*
 * Lists remote image loading choices for email, each with an integer code from 0 to 2.
 */
package com.brivirix.hd3.domain.status.restriction

enum class UserLoadRemoteImages(val value: Int) {
    DoNotLoad(0),
    AskBeforeDisplayingRemoteImages(1),
    AlwaysDisplayRemoteImages(2),
}
