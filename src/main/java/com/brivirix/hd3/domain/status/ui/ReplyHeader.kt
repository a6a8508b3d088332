/*
 * Three reply header styles, with no data or lookup helpers.
 */
package com.brivirix.hd3.domain.status.ui

enum class ReplyHeader {
    Provider,
    Outlook,
    Gmail,
}
