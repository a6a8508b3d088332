/*
 * Lists five separator choices for composed messages, including no separator.
 */
package com.brivirix.hd3.domain.model

enum class ComposeSeparatorOption {
    Separator1Px,
    Separator2Px,
    SeparatorOutlook2016,
    SeparatorOutlook2010,
    SeparatorNone
}
