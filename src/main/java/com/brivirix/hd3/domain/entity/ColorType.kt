/*
 * Lists color kinds, each with a fixed integer code: Calendar 0, Event 1.
 */
package com.brivirix.hd3.domain.entity

enum class ColorType(val type: Int) {
    Calendar(0),
    Event(1)
}
