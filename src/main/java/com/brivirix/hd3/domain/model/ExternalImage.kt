/*
 * Two-value setting, AlwaysShow or NoShow, for displaying external images.
 */
package com.brivirix.hd3.domain.model

enum class ExternalImage {
    AlwaysShow,
    NoShow
}
