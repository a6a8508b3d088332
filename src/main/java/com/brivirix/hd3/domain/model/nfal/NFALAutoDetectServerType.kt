package com.brivirix.hd3.domain.model.nfal

/**
 * MS365, Exchange - Microsoft Exchange
 * MSGraph - Graph Service
 * IMAP - IMAP Service
 * GMAIL - Gmail Service
 */
enum class NFALAutoDetectServerType(val value: String, val type: Int) {
    /**
     * type is not unique: MS365 and MSGraph both use 1.
     */
    MS365("MS365", 1),
    Exchange("Exchange", 0),
    MSGraph("MSGraph", 1),
    IMAP("IMAP", 5),
    GMAIL("GMAIL", 3),
    RendaVan("RendaVan", 10),
    ;

    companion object {
        /**
         * Case-insensitive match; null or unknown input returns null, not a default.
         */
        fun of(value: String?) = values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
