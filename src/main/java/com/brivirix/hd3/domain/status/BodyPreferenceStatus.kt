package com.brivirix.hd3.domain.status

object BodyPreferenceStatus {

    /**
     * String forms of the EAS body type codes. They match EasBodyType 1, 2 and 4 and the strings
     * in EasBodyType.
     */
    const val BODY_PREFERENCE_TEXT = "1"
    // HTML data for a subset of HTML, appropriate for mobile devices (for meeting request and
    // response objects). The protocol does not support sending or receiving CSS, forms, or
    // JavaScript. For a list of supported HTML tags and attributes, see [MS-ASHTML].
    const val BODY_PREFERENCE_HTML = "2"
    // MIME data for the item.
    const val BODY_PREFERENCE_MIME = "4"
}
