// Stand-in for com.google.android.mail.common.base.Strings (Android mail common library, not served by a registry here): the string helpers the code calls.
package com.google.android.mail.common.base;

import java.util.regex.Pattern;

/** Null-safe string tests and the plain text / HTML conversions of mail bodies. */
public final class Strings {
    private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");
    private static final Pattern LINK_TAG = Pattern.compile("(?i)</?a(\\s[^<>]*)?>");

    private Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Whether both are null or both hold the same characters. */
    public static boolean equalString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether the text holds an HTML tag (opening, closing or empty). */
    public static boolean detectHtml(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    /** Plain text as HTML: markup characters escaped, each line break a {@code <br>}. */
    public static String textToHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder html = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': html.append("&amp;"); break;
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '"': html.append("&quot;"); break;
                case '\r':
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                        i++;
                    }
                    html.append("<br>");
                    break;
                case '\n': html.append("<br>"); break;
                default: html.append(c);
            }
        }
        return html.toString();
    }

    /** Each CR LF pair and each lone CR replaced by {@code replacement}. */
    public static String replaceCRLF(String text, String replacement) {
        if (text == null) {
            return null;
        }
        return text.replace("\r\n", replacement).replace("\r", replacement);
    }

    /** An HTML body with its link elements unwrapped: the link text stays, the link markup goes. */
    public static String sanitizeLinkText(String html) {
        return html == null ? null : LINK_TAG.matcher(html).replaceAll("");
    }

    /** Any kind of space: white space, Unicode space separators, zero-width space and BOM. */
    public static boolean isSpaceUnicodeChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '\u200B' || c == '\uFEFF';
    }
}
