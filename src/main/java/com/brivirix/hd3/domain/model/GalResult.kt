/*
 * total is the server's count and may exceed galData's size; galData grows only through
 * addGalData, one entry of the page at a time.
 */
package com.brivirix.hd3.domain.model

/**
 * One page of a global address list search: the total number of matches on the server and the
 * entries of this page.
 */
class GalResult {
    var total: Int = 0

    val galData: MutableList<GalData> = mutableListOf()

    fun addGalData(data: GalData) {
        galData.add(data)
    }

    /**
     * One entry, as named fields ("_id", "emailAddress", "displayName", "firstName", "company" ...).
     */
    class GalData : HashMap<String, String?>()
}
