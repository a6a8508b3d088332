/*
 * Lists the throttle modes: leading edge, trailing edge, or both.
 */
package com.brivirix.hd3.domain.flow

enum class ThrottleConfiguration {
    LEADING,

    TRAILING,

    LEADING_AND_TRAILING,
}
