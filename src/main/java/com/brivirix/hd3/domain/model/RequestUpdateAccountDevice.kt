/*
 * Chooses between two variants of an account-device update request.
 */
package com.brivirix.hd3.domain.model

enum class RequestUpdateAccountDevice {
    ActiveOnly,
    WithFolderList
}
