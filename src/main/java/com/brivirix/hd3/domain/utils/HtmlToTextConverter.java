/*
 * Walks the parsed HTML body once with a visitor that appends text nodes and line breaks to one
 * builder, then cleans up whitespace with regex passes in a fixed order. Block elements call
 * newLine both on entry and on exit. newLine adds a break only when the builder doesn't already
 * end in one, so nested blocks don't stack blank lines.
 */
package com.brivirix.hd3.domain.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Plain text of an HTML body (mail, chat or note): the text of the document, with a line break
 * for each {@code <br>} and one around each block (paragraph, div, list item, table row, heading);
 * script and style content is left out. Runs of spaces collapse to one and no more than one blank
 * line is kept.
 */
public final class HtmlToTextConverter {

    private HtmlToTextConverter() {
    }

    public static String convertHtmlToPlainText(String html) {
        if (html == null) {
            return null;
        }
        final StringBuilder text = new StringBuilder();
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode) {
                    // jsoup's TextNode.text() gives normalized whitespace, so line breaks inside
                    // the source text don't reach the output; only br and blocks make breaks.
                    text.append(((TextNode) node).text());
                } else if (node instanceof Element) {
                    Element element = (Element) node;
                    if (element.normalName().equals("br")) {
                        text.append('\n');
                    } else if (element.isBlock()) {
                        newLine(text);
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node instanceof Element && ((Element) node).isBlock()) {
                    newLine(text);
                }
            }
        }, Jsoup.parse(html).body());
        // The order matters: non-breaking spaces become spaces before runs collapse, and spaces
        // around breaks go before blank lines are counted. E.g. "a \n \n \n b" becomes "a\n\n\nb"
        // and then "a\n\nb".
        return text.toString()
                .replace('\u00a0', ' ')
                .replaceAll("[ \\t]+", " ")
                .replaceAll(" *\\n *", "\n")
                .replaceAll("\\n{3,}", "\n\n")
                .trim();
    }

    /** Starts a new line unless the text is at the start of one. */
    private static void newLine(StringBuilder text) {
        while (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
            text.setLength(text.length() - 1);
        }
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }
}
