/*
 * Identifies a monitor by id, with its float position and size.
 */
package com.brivirix.hd3.domain.model

data class MonitorInfo(
    val id: String,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
)
