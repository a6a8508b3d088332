/*
 * Reading-pane layouts. Each constant's value string equals its own name.
 */
package com.brivirix.hd3.domain.model

enum class ReadingPane(val value: String) {
    NoSplit("NoSplit"),
    Right("Right"),
    Bottom("Bottom")
}
