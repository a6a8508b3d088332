/*
 * Converts IMAP mailbox names between Java strings and the modified UTF-7 form used on the wire,
 * using jutf7's "X-RFC-3501" charset. It also adds or removes the account's folder prefix and
 * escapes names as quoted strings. encodeFolderName chains createFolderName, charset encoding and
 * encodeString, and decodeFolderName reverses the charset step and strips the prefix.
 */
package com.brivirix.hd3.api.imap;

import android.text.TextUtils;

import com.beetstra.jutf7.CharsetProvider;
import com.google.android.mail.common.base.Strings;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class ImapUtils {
    private static final Charset MODIFIED_UTF_7_CHARSET;

    static {
        MODIFIED_UTF_7_CHARSET = new CharsetProvider().charsetForName("X-RFC-3501");
    }

    /**
     * Returns the decoded name of a folder from its Utf7 representation.
     */
    public static String decodeImapName(String value) {
        // Charset.decode replaces malformed input instead of throwing, so bad names come back with
        // replacement characters.
        return MODIFIED_UTF_7_CHARSET.decode(ByteBuffer.wrap(ImapUtils.toAscii(value))).toString();
    }

    public static String replaceBackslash(final String mailboxName) {
        if (Strings.isNullOrEmpty(mailboxName)) {
            return mailboxName;
        } else {
            // Turns each doubled backslash into one; null and empty names are returned unchanged.
            final String newString = mailboxName.replace("\\\\", "\\");
            return newString;
        }
    }

    /**
     * Creates a ByteArrayInputStream from the ASCII bytes of the input String.
     */
    public static ByteArrayInputStream streamFromAsciiString(String ascii) {
        return new ByteArrayInputStream(toAscii(ascii));
    }

    public static byte[] toAscii(String s) {
        return ByteUtils.encode(ByteUtils.ASCII, s);
    }

    public static String encodeImapName(String value) {
        // INBOX, in any letter case, is returned unencoded.
        if ("INBOX".equalsIgnoreCase(value)) {
            return value;
        } else {
            ByteBuffer bb = MODIFIED_UTF_7_CHARSET.encode(value);
            byte[] b = new byte[bb.limit()];
            bb.get(b);
            return ByteUtils.fromAscii(b);
        }
    }

    /**
     * With prefix "INBOX.", the name "inbox.Work" already starts with the prefix (ignoring case),
     * so the prefix is dropped and the name is returned as is, while "Work" becomes "INBOX.Work".
     * A null or empty prefix leaves the name unchanged.
     */
    public static String createFolderName(String name, String prefix) {
        if ("INBOX".equalsIgnoreCase(name)) return name;

        if (!TextUtils.isEmpty(prefix)) {
            int prefixLen = prefix.length();
            if (name.length() > prefixLen) {
                String tmpName = name.substring(prefixLen);
                if (name.equalsIgnoreCase(prefix + tmpName)) {
                    prefix = null;
                }
            }
        }

        if (prefix != null) {
            name = prefix + name;
        }

        return name;
    }

    public static String encodeFolderName(String name, String prefix) {
        name = createFolderName(name, prefix);

        ByteBuffer bb = MODIFIED_UTF_7_CHARSET.encode(name);
        byte[] b = new byte[bb.limit()];
        bb.get(b);

        return encodeString(ByteUtils.fromAscii(b));
    }

    public static String encodeString(String str) {
        // Backslashes are escaped first so the escapes added for quotes aren't doubled: a"b\
        // becomes a\"b\\.
        return str.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static String decodeFolderName(final String name, String prefix) {
        try {
            CharsetDecoder decoder = MODIFIED_UTF_7_CHARSET.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT);
            ByteBuffer byteBuffer = ByteBuffer.wrap(toAscii(name));

            String folder = decoder.decode(byteBuffer).toString();
            // The prefix is stripped only on an exact, case-sensitive match, unlike the
            // case-insensitive check in createFolderName.
            if (prefix != null && folder.startsWith(prefix)) {
                folder = folder.substring(prefix.length());
            }

            return folder;

        } catch (CharacterCodingException e) {
            LogTimber.wtf(e, "decodeFolderName %s", name);
        }

        return name;
    }
}
