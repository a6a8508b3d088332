package com.brivirix.hd3.domain.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.platform.NxPatterns;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InlineUtilities {

    // <img id="3" class="inlineimg" 10.jpg="" src="?view=att&th=141607735ef32b20&attid=notf_22425&disp=emb&realattid=ii_141607735ef32b20&zw&atsh=1&ats=1409637839040&rt=j" dragtype="1">
    private static final Pattern GOOGLE_INLINE_PATTERN = Pattern.compile("src=\"\\?.*?view=att&amp;(.*?attid=.*?)\"");

    // <img id="240" class="inlineimg" goomoji="+tys" src="https://mail.google.com/mail/emoji/2/?view=att&th=1416d1652a82aec2&attid=0.2&disp=inline&zw&sz=s24-rg-l&authuser=0" dragtype="1">
    private static final Pattern GOOGLE_EMOTICON_INLINE_PATTERN = Pattern.compile("<img[^>]*?goomoji=\"(.*?)\"(.*?)>");
    /**
     * Captures the first src value inside an img tag already matched by
     * GOOGLE_EMOTICON_INLINE_PATTERN, whose group 1 is the goomoji value. Only that first src is
     * rewritten.
     */
    private static final Pattern GOOGLE_EMOTICON_SRC_PATTERN = Pattern.compile("src=\"(.*?)\"");

    /**
     * Replaces Gmail attachment view links in the HTML with cid: references.
     */
    public static void processGoogleInline (MessageEntity message) {
        String html = message.getHtml();
        List<AttachmentEntity> atts = message.getAttachments();
        // A null result means the HTML is null or holds no Gmail view link, and then neither field
        // changes. Otherwise html and htmlReply both receive the same text, even when no link
        // matched an attachment.
        String replace = getGoogleInlineParsedString(html, atts);
        if (replace != null) {
            message.setHtml(replace);
            message.setHtmlReply(replace);
        }
    }

    /**
     * Method for Google Email
     * GoogleGmail에서 발송한 HTML이메일의 Emoticon임시 Emoticon를 Inline으로 처리
     */
    public static void processGoogleEmoticonInline(MessageEntity message) {
        String html = message.getHtml();
        List<AttachmentEntity> atts = message.getAttachments();
        String replace = getGoogleEmoticonInlineParsedString(html, atts);
        if (replace != null) {
            message.setHtml(replace);
            message.setHtmlReply(replace);
        }
    }

    /**
     * Replaces cid: references in the HTML with the attachments' content URIs.
     * @param message
     */
    public static void processDefaultInline(MessageEntity message) {
        String html = message.getHtml();
        List<AttachmentEntity> atts = message.getAttachments();
        // The result is null when the HTML is null or the attachment list is empty. The list
        // itself must not be null, because isEmpty is called on it.
        String replace = getDefaultInlineParsedString(html, atts);
        if (replace != null) {
            message.setHtml(replace);
            message.setHtmlReply(replace);
        }
    }

    /**
     * Hides rich text attachment references in the HTML.
     * @param message
     */
    public static void processRichTextInline(MessageEntity message) {
        String html = message.getHtml();
        List<AttachmentEntity> atts = message.getAttachments();
        String replace = getRichTextInlineParsedString(html, atts);
        if (replace != null) {
            message.setHtml(replace);
            message.setHtmlReply(replace);
        }
    }

    public static String convertUriToResourceUri(final String uri) {
        String replaceUri;
        Uri firstUri = Uri.parse(uri);

        if (TextUtils.equals(firstUri.getScheme(), "file")) {
            replaceUri = "resources://images?content=" + Base64.encodeToString(uri.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } else {
            replaceUri = uri;
        }

        return replaceUri;
    }

    public static String convertResourceUriToUri(final String resourceUri) {
        // resources://images?file=content%3A%2F%2Fmms%2Fpart%2F30
        // resources://images?file=file%3A%2F%2F%2Fvar%2Fmobile%2FMedia%2FPhoto%2F2.jpg
        if (resourceUri == null) {
            return null;
        }
        String replaceUri;
        Uri uri = Uri.parse(resourceUri);

        if (TextUtils.equals(uri.getScheme(), "resources")) {
            String resourcePath = uri.getQueryParameter("file");
            String contentId = uri.getQueryParameter("content");
            String originUiriString = null;
            if (!TextUtils.isEmpty(resourcePath)) {
                originUiriString = URLDecoder.decode(uri.getQueryParameter("file"));
            } else if (!TextUtils.isEmpty(contentId)) {
                originUiriString = new String(Base64.decode(contentId, Base64.URL_SAFE | Base64.NO_WRAP));
            }
            String path = null;
            if (originUiriString != null) {
                Uri originUri = Uri.parse(originUiriString);
                path = originUri.getPath();
                if (TextUtils.equals(originUri.getScheme(), "content")) {
                    replaceUri = originUiriString;
                } else if (path != null) {
                    File originFile = new File(path);
                    replaceUri = Uri.fromFile(originFile).toString();
                } else {
                    replaceUri = resourceUri;
                }
            } else {
                replaceUri = resourceUri;
            }
        } else {
            replaceUri = resourceUri;
        }
        return replaceUri;
    }

    /**
     * Replaces every match of the regex that NxPatterns builds from contentId with a single src
     * attribute pointing at uri. File URIs are first wrapped by convertUriToResourceUri. body must
     * not be null.
     */
    public static String getInlineParsedString(final String body, final String contentId, final String uri) {
        final String inlineSrcTag = NxPatterns.createInlineCidPatternString(contentId);
        String replaceUri = convertUriToResourceUri(uri);
        final String srcUri = " src=\"" + replaceUri + "\"";
        final String parsedString = body.replaceAll(inlineSrcTag, srcUri);
        return parsedString;
    }

    public static String getInlineUriParsedString(final String body, final String uri, final String srcUri) {
        final String inlineSrcTag = NxPatterns.createInlineCidPatternString(uri);
        String replaceUri = convertUriToResourceUri(srcUri);
        final String contentUri = " src=\"" + replaceUri + "\"";
        final String parsedString = body.replaceAll(inlineSrcTag, contentUri);
        return parsedString;
    }

    /**
     * GOOGLE_INLINE_PATTERN matches a src attribute that starts with ? and contains view=att&amp;
     * followed by text holding attid=. Group 1 is the query that follows view=att&amp;. The result
     * is null for null HTML or when no link matches.
     */
    private static String getGoogleInlineParsedString(final String html, List<AttachmentEntity> atts) {
        if (html == null) {
            return null;
        }

        String replace = null;
        Matcher m = GOOGLE_INLINE_PATTERN.matcher(html);

        if (m != null) {
            if (m.find()) {
                StringBuffer sb = new StringBuffer(html.length());

                do {
                    // Splits the query on the HTML-escaped separator. The first attid= value gets
                    // a _ prefix, but a realattid= value replaces it with a / prefix and ends the
                    // scan. For example, th=1&amp;attid=0.1&amp;realattid=ii_ab gives /ii_ab,
                    // which is matched against the end of each attachment's location.
                    String[] attrs = m.group(1).split("&amp;");
                    String attid = null;

                    // search for the x-google-attid field value that we use to match to an attachment
                    // We should prefer the 'realattid' value over the 'attid' value.
                    for (String s : attrs) {
                        if ((attid == null) && s.startsWith("attid=")) {
                            attid = "_" + s.substring(6);
                        } else if (s.startsWith("realattid=")) {
                            attid = "/" + s.substring(10);
                            break;
                        }
                    }

                    // In a do-while, continue jumps to the m.find() condition, so a link without
                    // an attid is not replaced. The same holds for a link with no matching
                    // attachment. appendReplacement and appendTail later copy its text unchanged.
                    if (attid == null) {
                        continue;
                    }

                    // For every attachment that was parsed and loaded, ...
                    for (AttachmentEntity att : atts) {
                        // ...if the attachment has a content id and the x-google-attid matched the location, ...
                        if (att.getContentId() != null && att.getLocation() != null && (att.getLocation().endsWith(attid))) {
                            // ...perform the substitution
                            m.appendReplacement(sb, Matcher.quoteReplacement("src=\"cid:" + att.getContentId() + "\""));
                            // Only the first attachment with a content ID and a matching location
                            // is used. quoteReplacement keeps any $ or backslash in the content ID
                            // literal.
                            break;
                        }
                    }

                } while (m.find());

                m.appendTail(sb);
                replace = sb.toString();
            }
        }
        return replace;
    }


    /**
     * Rewrites img tags that carry a goomoji attribute so that their first src becomes cid: plus
     * the matching attachment's content ID. The result is null for null HTML or when no such tag
     * exists.
     */
    private static String getGoogleEmoticonInlineParsedString(final String html, List<AttachmentEntity> atts) {
        if (html == null) {
            return null;
        }

        String replace = null;
        Matcher m = GOOGLE_EMOTICON_INLINE_PATTERN.matcher(html);

        if (m != null) {
            if (m.find()) {
                StringBuffer sb = new StringBuffer(html.length());

                do {
                    String result = m.group();
                    String goomoji = m.group(1);
                    if (goomoji == null || result == null) {
                        continue;
                    }

                    // For every attachment that was parsed and loaded, ...
                    for (AttachmentEntity att : atts) {
                        if (att.getContentId() == null) {
                            continue;
                        }
                        // A content ID qualifies only if splitting it on @ gives exactly two parts
                        // and the first part equals the goomoji value. So abc@x matches goomoji
                        // abc, while abc or a@b@c never match.
                        String[] id = att.getContentId().split("@");
                        if (id == null || id.length != 2) {
                            continue;
                        }
                        String contentId = id[0];
                        if (goomoji.equals(contentId)) {
                            StringBuffer srcSb = new StringBuffer(result.length());
                            Matcher srcm = GOOGLE_EMOTICON_SRC_PATTERN.matcher(result);
                            if (srcm != null) {
                                if (srcm.find()) {
                                    srcm.appendReplacement(srcSb, Matcher.quoteReplacement("src=\"cid:" + att.getContentId() + "\""));
                                    srcm.appendTail(srcSb);
                                    m.appendReplacement(sb, Matcher.quoteReplacement(srcSb.toString()));
                                    break;
                                }
                            }
                        }
                    }

                } while (m.find());

                m.appendTail(sb);
                replace = sb.toString();
            }
        }
        return replace;
    }

    /**
     * Applies getInlineParsedString once for each attachment that has both a non-empty content URI
     * and a non-empty content ID, each pass working on the previous pass's output. A non-empty
     * list always yields a non-null string, which may equal the input.
     */
    private static String getDefaultInlineParsedString(final String html, List<AttachmentEntity> atts) {
        if (html == null) {
            return null;
        }
        String replace = null;

        if (!atts.isEmpty()) {
            replace = html;
            for (AttachmentEntity att : atts) {
                if (att.getContentUri() != null && !TextUtils.isEmpty(att.getContentUri())) {
                    if (att.getContentId() != null && !TextUtils.isEmpty(att.getContentId())) {
                        replace = getInlineParsedString(replace, att.getContentId(), att.getContentUri());
                    }
                }
            }
        }
        return replace;
    }

    /**
     * For each attachment with a non-empty rich attachment value, every match of the NxPatterns
     * pattern built from that value is replaced by width=0 height=0. Null and empty-list handling
     * match getDefaultInlineParsedString.
     */
    private static String getRichTextInlineParsedString(final String html, List<AttachmentEntity> atts) {
        if (html == null) {
            return null;
        }
        String replace = null;

        if (!atts.isEmpty()) {
            replace = html;
            for (AttachmentEntity att : atts) {
                if (!TextUtils.isEmpty(att.getRichAttachment())) {
                    final String inlineSrcTag = NxPatterns.createInlineCidPatternString(att.getRichAttachment());
                    final String srcUri = " width=0 height=0 ";
                    replace = replace.replaceAll(inlineSrcTag, srcUri);
                }
            }
        }
        return replace;
    }

    // true = some inline attachment was turned into a normal attachment
    public static boolean processReplaceValidAttachment(final MessageEntity message) {

        // Returns false without changes when there are no attachments, when getNeedToHtmlFetch is
        // true, or when getFlagLoaded is not 1. Content IDs are therefore only cleared for a
        // message that passes all three checks.
        try {

            List<AttachmentEntity> attachments = message.getAttachments();

            if (attachments == null || attachments.isEmpty() || message.getNeedToHtmlFetch()) {
                return false;
            }

            if (message.getFlagLoaded() != 1) {
                return false;
            }

            String html = message.getHtml();
            // With no HTML, every attachment flagged for the inline check loses its content ID,
            // yet the method still returns false.
            if (TextUtils.isEmpty(html)) {
                for (AttachmentEntity att : attachments) {
                    if (!att.getShouldCheckInline()) {
                        continue;
                    }
                    att.setContentId(null);
                }
                return false;
            }

            boolean update = false;
            for (AttachmentEntity att : message.getAttachments()) {
                if (!att.getShouldCheckInline()) {
                    continue;
                }
                // |= does not short-circuit, so every flagged attachment is checked even after one
                // has already returned true.
                update |= replaceInlineToNormalAttachmentIfNeed(message, att);
            }
            return update;

        } catch (Exception e) {
            e.printStackTrace();
            LogTimber.tag("Fetch").wtf(e, "InlineAttach\n", new Object[0]);
            return false;
        }
    }

    /**
     * Returns true only when both arguments are non-null and the NxPatterns cid pattern for
     * contentId matches somewhere in html. The pattern is compiled anew on every call.
     */
    public static boolean checkIsInlineImage(final String contentId, final String html) {
        if (contentId != null && html != null) {
            String inlineSrcTag = NxPatterns.createInlineCidPatternString(contentId);
            Pattern p = Pattern.compile(inlineSrcTag);
            Matcher m = p.matcher(html);
            if (m.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When neither the plain cid pattern nor the adaptive card pattern for the attachment's
     * content ID matches the HTML, the content ID is set to null and true is returned. A null
     * content ID or null HTML gives false with no change.
     */
    public static boolean replaceInlineToNormalAttachmentIfNeed(final MessageEntity message, final AttachmentEntity attachment) {
        if (attachment.getContentId() != null) {
            String inlineSrcTag = NxPatterns.createInlineCidPatternString(attachment.getContentId());
            String inlineAdaptiveSrcTag = NxPatterns.createInlineCidPatternAdaptiveCardString(attachment.getContentId());
            String html = message.getHtml();
            if (html == null) {
                return false;
            }
            Pattern p = Pattern.compile(inlineSrcTag);
            Matcher m = p.matcher(html);

            if (!m.find()) {
                Pattern p2 = Pattern.compile(inlineAdaptiveSrcTag);
                Matcher m2 = p2.matcher(html);
                if (!m2.find()) {
                    attachment.setContentId(null);
                    return true;
                }
            }
        }
        return false;
    }
}
