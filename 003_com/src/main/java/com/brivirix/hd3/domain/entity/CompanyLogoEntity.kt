package com.brivirix.hd3.domain.entity

/**
 * A logo per domain; filePath, eTag and BIMI may be null.
 */
interface CompanyLogoEntity {
    var id: Long
    var domain: String
    var filePath: String?
    var eTag: String?
    var BIMI: String?
}
