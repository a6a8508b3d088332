package com.brivirix.hd3.domain.status

/**
 * Integer body type codes. The string constants at the end duplicate the plain text and HTML codes
 * for callers that need text.
 */
object EasBodyType {

    const val BODY_TYPE_PLAIN_TEXT = 1
    // HTML data for a subset of HTML, appropriate for mobile devices (for meeting request and
    // response objects). The protocol does not support sending or receiving CSS, forms, or
    // JavaScript. For a list of supported HTML tags and attributes, see [MS-ASHTML].
    const val BODY_TYPE_HTML = 2
    // Rich Text Format, the text is encoded as binary. All rich text is RTF. RTF must be
    // represented as specified in [MS-OXRTFCP], both for MAPI and wire communications with the client.
    //
    // Requests can also specify the use of RTF; however, it is deprecated by the :term:Exchange ActiveSync protocol,
    // and converting HTML to RTF can have a severe impact on performance.
    const val BODY_TYPE_RTF = 3
    // MIME data for the item.
    const val BODY_TYPE_MIME = 4
    // When synchronizing calendar items, returns data in the same format received by the server.
    const val BODY_TYPE_NATIVE = 9

    /**
     * These must stay equal to BODY_TYPE_PLAIN_TEXT and BODY_TYPE_HTML, and to
     * BodyPreferenceStatus TEXT and HTML.
     */
    const val BODY_TYPE_PLAIN_TEXT_STRING = "1"
    const val BODY_TYPE_HTML_STRING = "2"

}
