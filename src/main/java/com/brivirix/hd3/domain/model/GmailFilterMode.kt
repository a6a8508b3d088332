/*
 * Enumerates two filter modes, List and Detail, with no extra data.
 */
package com.brivirix.hd3.domain.model

enum class GmailFilterMode {
    List, Detail
}
