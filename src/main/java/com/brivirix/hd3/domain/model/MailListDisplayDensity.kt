/*
 * Lists three mail-list display densities, from full to compact.
 */
package com.brivirix.hd3.domain.model

enum class MailListDisplayDensity {
    Full,
    Medium,
    Compact
}
