package com.brivirix.hd3.domain.model

/**
 * E-mail request 할때 서버로 부터 어떻게 읽어 올거냐의 형태.
 */
enum class Format(val value: String) {
    /**
     * Use value, not name: MetaData's value is METADATA.
     */
    Minimal("MINIMAL"),

    Full("FULL"),

    Raw("RAW"),

    MetaData("METADATA")
}
