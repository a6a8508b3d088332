/*
 * Holds a mutable color value with its key and type, plus an optional read-only display name.
 */
package com.brivirix.hd3.domain.entity

interface EventColorEntity {
    var color: Int

    var colorKey: Int

    var colorType: Int

    val displayName: String?
}
