/*
 * Enumerates the four kinds that MSALConfig's type field can take.
 */
package com.brivirix.hd3.domain.model

enum class MSALType {
    GooglePlay,
    Rubus,
    WorkPlay,
    Desktop
}
