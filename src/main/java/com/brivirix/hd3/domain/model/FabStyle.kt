/*
 * Two style values, PenStyle and PlusStyle, carrying no data.
 */
package com.brivirix.hd3.domain.model

enum class FabStyle {
    PenStyle,
    PlusStyle
}
