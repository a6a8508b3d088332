/*
 * Lists the plural string keys accepted by getQuantityText; only one exists.
 */
package com.brivirix.hd3.domain.manager

enum class StringPluralsId {
    SharingFilesQuantity
}
