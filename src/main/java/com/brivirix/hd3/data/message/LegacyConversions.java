/*
 * Pulls from a parsed MIME header the fields a stored message keeps: the threading headers, a
 * sensitivity code and the full header text. Each single value is unfolded and trimmed before it
 * is stored.
 */
package com.brivirix.hd3.data.message;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.MimeHeaderItem;
import com.brivirix.hd3.domain.utils.mime.MimeHeader;
import com.brivirix.hd3.domain.utils.mime.MimeUtility;

/**
 * Conversions between the MIME model of a server message and what is stored of it.
 */
public class LegacyConversions {
    private final DomainFactory mDomainFactory;

    public LegacyConversions(DomainFactory domainFactory) {
        mDomainFactory = domainFactory;
    }

    /**
     * The header facts that are stored with a message: its Message-ID, In-Reply-To and References,
     * the Sensitivity (0 normal, 1 personal, 2 private, 3 confidential) and the whole header block.
     * Null for a message without headers.
     */
    public MimeHeaderItem getMessageHeader(MimeHeader headers) throws MessagingException {
        // Both a null header and an empty one give null, so callers must handle a missing item.
        if (headers == null || headers.size() == 0) {
            return null;
        }
        MimeHeaderItem item = new MimeHeaderItem();
        item.setMessageId(trim(headers.getFirstHeader("Message-ID")));
        item.setInReplyTo(trim(headers.getFirstHeader("In-Reply-To")));
        item.setMessageReference(trim(headers.getFirstHeader("References")));
        String sensitivity = trim(headers.getFirstHeader("Sensitivity"));
        // Without a Sensitivity header the item keeps its own default sensitivity.
        if (sensitivity != null) {
            // Case is ignored using Locale.ROOT, so "Private" gives 2 whatever the device locale;
            // an unrecognised value such as "normal" gives 0.
            switch (sensitivity.toLowerCase(java.util.Locale.ROOT)) {
                case "personal": item.setSensitivity(1); break;
                case "private": item.setSensitivity(2); break;
                case "company-confidential": item.setSensitivity(3); break;
                default: item.setSensitivity(0); break;
            }
        }
        item.setMessageHeaders(headers.toString());
        return item;
    }

    private static String trim(String value) {
        // Unfolding joins continuation lines, so a References header spread over several lines
        // becomes one line before trimming. A null result gives null.
        String unfolded = MimeUtility.unfold(value);
        return unfolded == null ? null : unfolded.trim();
    }
}
