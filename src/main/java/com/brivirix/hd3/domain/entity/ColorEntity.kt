/*
 * Mutable record pairing an account's name and type with a color value, type and key.
 */
package com.brivirix.hd3.domain.entity

interface ColorEntity {
    var id: Long
    var accountName: String
    var accountType: String
    var data: String?
    var colorType: Long
    var colorKey: String
    var color: Long
}
