/*
 * Enumerates the two color table styles, Classic and Modern.
 */
package com.brivirix.hd3.domain.model

enum class ColorTableStyle {
    Classic,
    Modern
}
