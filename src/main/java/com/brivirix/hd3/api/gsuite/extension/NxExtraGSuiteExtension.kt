/*
 * Builds an NxExtraGSuite from a Gmail label by copying its looked-up inbox category and its
 * optional colour pair.
 */
package com.brivirix.hd3.api.gsuite.extension

import com.google.api.services.gmail.model.Label
import com.brivirix.hd3.domain.model.GmailFolder
import com.brivirix.hd3.domain.model.NxExtraGSuite

fun Label.createExtraGSuite(): NxExtraGSuite {
    val extra = NxExtraGSuite()
    extra.inboxCategory = GmailFolder.findInboxCategory(id)

    var bgColor: String? = null
    var textColor: String? = null
    // Without a colour object, both text and background colours stay null.
    if (color != null) {
        bgColor = color.backgroundColor
        textColor = color.textColor
    }

    extra.textColor = textColor
    extra.backgroundColor = bgColor
    return extra
}
