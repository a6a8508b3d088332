/*
 * Two navigation header styles: an icon alone, or an icon with mailbox usage.
 */
package com.brivirix.hd3.domain.model

enum class NavigationHeaderStyle {
    Icon,
    IconWithMailboxUsage
}
