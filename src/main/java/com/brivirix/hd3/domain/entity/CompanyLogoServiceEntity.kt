/*
 * Mutable record linking a domain to an optional url, eTag and BIMI value.
 */
package com.brivirix.hd3.domain.entity

interface CompanyLogoServiceEntity {
    var rawId: Long
    var domain: String
    var eTag: String?
    var url: String?
    var BIMI: String?
}
