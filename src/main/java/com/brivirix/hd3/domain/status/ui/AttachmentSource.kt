/*
 * Names the two origins of an attachment: the server or the user.
 */
package com.brivirix.hd3.domain.status.ui

enum class AttachmentSource {
    Server,

    User,
}
