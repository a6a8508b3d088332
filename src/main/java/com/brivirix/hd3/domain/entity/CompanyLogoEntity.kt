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

/**
 * Builds a CompanyLogoEntity from one stored row; the repository passes it as the row mapper.
 */
fun CompanyLogoEntity(
    id: Long,
    domain: String,
    filePath: String?,
    eTag: String?,
    BIMI: String?
): CompanyLogoEntity = CompanyLogoRow(id, domain, filePath, eTag, BIMI)

private data class CompanyLogoRow(
    override var id: Long,
    override var domain: String,
    override var filePath: String?,
    override var eTag: String?,
    override var BIMI: String?
) : CompanyLogoEntity
