/*
 * Maps stored integers to focused-inbox backend kinds; of throws NoSuchElementException for an
 * unmatched value because it uses first.
 */
package com.brivirix.hd3.domain.model

enum class FocusedServiceType(val value: Int) {
    Unsupport(0),
    Graph(1),
    Rework(2);

    companion object {
        @JvmStatic
        fun of(value: Int): FocusedServiceType {
            return values().first { it.value == value }
        }
    }
}
