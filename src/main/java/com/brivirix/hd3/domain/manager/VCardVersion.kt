/*
 * Names the three vCard versions writeVCard accepts.
 */
package com.brivirix.hd3.domain.manager

enum class VCardVersion {
    VCard21,
    VCard30,
    VCard40
}
