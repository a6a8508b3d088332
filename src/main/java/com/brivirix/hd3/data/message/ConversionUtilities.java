/*
 * Builds the stored body fields from a message's viewable parts. Each part's text is read through
 * MimeUtility and sorted by MIME type into an HTML buffer or a plain text buffer. A
 * whitespace-folded snippet is then cut from the result. BodyFieldData is a plain holder whose
 * fields the caller reads directly.
 */
package com.brivirix.hd3.data.message;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.utils.HtmlToTextConverter;
import com.brivirix.hd3.domain.utils.mime.MimeUtility;
import com.brivirix.hd3.domain.utils.mime.mail.Part;

import java.util.List;

/**
 * Turns the viewable parts of a fetched message into the body fields that are stored.
 */
public class ConversionUtilities {

    /**
     * The HTML and the plain text of a message body; each null when the message has none. The
     * snippet is the plain text, or else the HTML as text, folded to at most 200 characters.
     */
    public static class BodyFieldData {
        public String htmlContent;
        public String textContent;
        public String snippet;
    }

    /**
     * Joins the text of the viewable parts, text/html parts into the HTML and the others into the
     * plain text, in the order they come. Reading consumes each part's body.
     */
    public static BodyFieldData parseBodyFields(List<Part> viewables) throws MessagingException {
        StringBuilder html = null;
        StringBuilder text = null;
        for (Part part : viewables) {
            String content = MimeUtility.getTextFromPart(part);
            // A part whose text cannot be read is skipped and does not end the body.
            if (content == null) {
                continue;
            }
            if (part.isMimeType("text/html")) {
                // HTML parts are joined with no separator, while text parts are joined with a
                // newline, so text parts "a" and "b" give "a\nb".
                html = html == null ? new StringBuilder(content) : html.append(content);
            } else {
                text = text == null ? new StringBuilder(content) : text.append('\n').append(content);
            }
        }
        BodyFieldData data = new BodyFieldData();
        data.htmlContent = html == null ? null : html.toString();
        data.textContent = text == null ? null : text.toString();
        // A message with neither form gives an empty snippet, not null.
        String plain = data.textContent != null ? data.textContent
                : data.htmlContent != null ? HtmlToTextConverter.convertHtmlToPlainText(data.htmlContent) : "";
        // Every run of whitespace, newlines included, becomes one space before the cut, so "a \n\n
        // b" becomes "a b".
        data.snippet = plain.replaceAll("\\s+", " ").trim();
        if (data.snippet.length() > 200) {
            // The cut counts UTF-16 chars, so a snippet of 250 chars keeps its first 200.
            data.snippet = data.snippet.substring(0, 200);
        }
        return data;
    }
}
