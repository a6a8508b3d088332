/*
 * Precompiled regular expressions, plus builders for them, that find image tags, cid references,
 * SIP and circuit addresses, and phone numbers in message text.
 */
package com.brivirix.hd3.domain.platform;

import java.util.regex.Pattern;

public final class NxPatterns {

    public static final Pattern IMG_TAG_START = Pattern.compile("<(?i)img\\s+[\\s\\S]*src=([\"']?)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    public static final Pattern SEND_AVAILABILITY_PATTERN
            = Pattern.compile("[\\s\\S]*itemtype=\"http://schema.org/ChooseAction\"",  Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    public static final Pattern SIP_ADDRESS = Pattern.compile("sip:[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public static final Pattern CIRCUIT_ADDRESS = Pattern.compile("(circuit:[\\/\\/]*[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&\\/\\/=]*))");

    public static final Pattern PHONE_NUMBER = Pattern.compile("([\\(+0-9]+[.\\/+\\-0-9 \\(\\)]{5,}\\d+)([ ,;x|ext]*[0-9#]+)");

    public static final Pattern PHONE_EXT_NUMBER = Pattern.compile(" ([,;x|ext]*[0-9#]{3,7})");

    public static final String GMAIL_DATA_SURL = "data-surl=\"cid:(.*?)\"";

    public static String createInlineCidPatternString(String cid) {
        // \Q...\E makes the cid match literally, and (?-i) turns case-insensitivity off after
        // cid:. The scheme therefore matches in any case, but the id must match exactly. Groups 1
        // and 2 capture the optional quotes.
        return "\\s+(?i)src=([\"']?)cid(?-i):\\Q" + cid + "\\E([\"']?)";
    }

    public static String createInlineCidPatternAdaptiveCardString(String cid) {
        // Same shape for a JSON "url" field: it matches "url":"cid:ID", with the optional double
        // quotes captured as groups 1 and 2.
        return "\\s+(?i)\"url\":(\"?)cid(?-i):\\Q" + cid + "\\E(\"?)";
    }

    public static Pattern createInlineCidPattern(String cid) {
        return Pattern.compile(createInlineCidPatternString(cid),
                Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    }

    public static Pattern createUrlToCidPattern(String url) {
        // There is no (?-i) here, so the whole URL compares case-insensitively; the URL is quoted
        // literally, as the cid is above.
        return Pattern.compile("\\s+(?i)src=(\"?)\\Q" + url + "\\E(\"?)",
                Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    }
}
