/*
 * Helpers for writing RFC 822 header lines and for building Message-ID values.
 */
package com.brivirix.hd3.domain.platform;

import android.text.TextUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

public class Rfc822OutputUtils {

    public static void writeHeader(Writer writer, String name, String value)
            throws IOException {
        // A null or empty value writes no header line at all; each line that is written ends with
        // CRLF.
        if (value != null && value.length() > 0) {
            writer.append(name);
            writer.append(": ");
            writer.append(value);
            writer.append("\r\n");
        }
    }

    public static String makeMessageID(String oldMsgId, String from) {
        String generatedMessageID;
        // An existing id is kept and only bracketed. Otherwise a random UUID is joined to the
        // sender's domain: from Name <user@host> the suffix is @host, giving <uuid@host>.
        if (TextUtils.isEmpty(oldMsgId)) {
            String rId = UUID.randomUUID().toString();
            String messageIDSuffix = getMessageIdSuffix(from);
            generatedMessageID = rId.concat(messageIDSuffix);

            generatedMessageID = addAngleBrackets(generatedMessageID);
        } else {
            generatedMessageID = addAngleBrackets(oldMsgId);
        }
        return generatedMessageID;
    }


    private static String getMessageIdSuffix(String from) {
        String messageIDSuffix = "";
        if (!TextUtils.isEmpty(from)) {
            int offsetAt = from.indexOf("@");
            int length = -1;
            // The @ must not be the first character. When a < appears after index 0, the suffix
            // stops before the > that follows the @; otherwise it runs to the end. Without a
            // usable @ the suffix is empty and the id is a bare UUID.
            if (offsetAt > 0) {
                if (from.indexOf("<") > 0) {
                    length = from.indexOf(">", offsetAt);
                } else {
                    length = from.length();
                }
            }
            if (offsetAt > 0 && length > 0) {
                messageIDSuffix = from.substring(offsetAt, length);
            }
        }
        return messageIDSuffix;
    }

    public static String addAngleBrackets(String s) {
        // Null, and any value that already starts with < or ends with >, is returned unchanged.
        if (s != null && !s.startsWith("<") && !s.endsWith(">")) {
            return "<" + s + ">";
        } else {
            return s;
        }
    }

}
