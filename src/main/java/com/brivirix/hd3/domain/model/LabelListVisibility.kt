/*
 * The two states, shown or hidden, for the label list.
 */
package com.brivirix.hd3.domain.model

enum class LabelListVisibility {
    Show,
    Hidden
}
