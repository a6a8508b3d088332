/*
 * Merges a bracketed "[first.second]" tag into a subject line. subjectWithLuggageTagIfNeed uses
 * the nested LuggageTag regex helpers to decide whether the subject already ends in a bracketed
 * group. It then parses the new tag and each existing group into two-part pairs, and keeps an
 * identical tag, swaps the second part of a tag with the same first part, or appends the new tag.
 * If the new tag or every existing group fails to parse, it falls back to plain appending with one
 * space.
 */
package com.brivirix.hd3.domain.rubus;

import android.text.TextUtils;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

public class LuggageTagHelper {
    /**
     * Plain append with one space; the tag text is used as passed, not reformatted, so ("Hi",
     * "[a.1]") gives "Hi [a.1]".
     */
    private static String defaultSubjectWithLuggageTag(String subject, String luggageTagStr) {
        final StringBuilder builder = new StringBuilder();
        builder.append(subject)
                .append(" ")
                .append(luggageTagStr);
        return builder.toString();
    }

    public static String subjectWithLuggageTagIfNeed(String subject,
                                             String luggageTagStr) {
        // A null or empty tag returns the subject untouched, even when the subject is null.
        if (TextUtils.isEmpty(luggageTagStr)) {
            return subject;
        }

        luggageTagStr = luggageTagStr.trim();
        if (subject == null) {
            return luggageTagStr;
        }
        // hasLuggageTag uses matches(), so the whole subject, on a single line, must contain '['
        // and end with ']'; otherwise the tag is just appended.
        if (!LuggageTag.hasLuggageTag(subject)) {
            return defaultSubjectWithLuggageTag(subject, luggageTagStr);
        }

        // 제목에 tag가 있는 경우이다.
        subject = subject.trim();

        final Pair<String, String> targetLuggageTag = LuggageTag.createLuggageTag(luggageTagStr); // 미리 만든 LuggageTag
        final String subjectWithoutTag = LuggageTag.getSubjectWithoutTag(subject); // subject에서 태그를 제외한 영역만 추출한다.
        final List<Pair<String, String>> srcLuggageTags = LuggageTag.getLuggageTags(subject); // Subject의 Luggage tag s를 추출한다.
        // Falls back to appending when the new tag is not exactly two dot-separated parts or when
        // no bracketed group in the subject parses.
        if (srcLuggageTags.isEmpty() || targetLuggageTag == null || subjectWithoutTag == null) {
            return defaultSubjectWithLuggageTag(subject, luggageTagStr);
        }
        int srcTagSize = srcLuggageTags.size();
        // With one parsed tag: identical parts return the trimmed subject; a matching first part
        // alone swaps in the new tag, so "Re [ab.1]" with "[ab.2]" becomes "Re [ab.2]"; a
        // different first part appends.
        if (srcTagSize == 1) {
            Pair<String, String> tag = srcLuggageTags.get(0);
            if (TextUtils.equals(targetLuggageTag.getFirst(), tag.getFirst()) &&
                    TextUtils.equals(targetLuggageTag.getSecond(), tag.getSecond())) {
                return subject; // 일치하기 때문에 추가할 내용이 없다.
            }
            if (TextUtils.equals(targetLuggageTag.getFirst(), tag.getFirst()) &&
                    !TextUtils.equals(targetLuggageTag.getSecond(), tag.getSecond())) {
                // Sequence가 다르므로 값만 변경을 해준다.
                final StringBuilder builder = new StringBuilder();
                // The rebuilt subject starts from the text before the first '[', so bracketed text
                // that did not parse as a tag is not carried over.
                builder.append(subjectWithoutTag)
                        .append(" ")
                        .append(LuggageTag.toString(targetLuggageTag));
                return builder.toString();
            }
            return defaultSubjectWithLuggageTag(subject, luggageTagStr);
        } else {
            // With several tags, each is re-emitted in order and any tag sharing the new tag's
            // first part is replaced by it. The new tag is appended only if none matched, so "Re
            // [a.1] [b.2]" with "[b.3]" gives "Re [a.1] [b.3]".
            final StringBuilder builder = new StringBuilder();
            builder.append(subjectWithoutTag);
            boolean targetMatch = false;
            for (Pair<String, String> srcTag : srcLuggageTags) {
                builder.append(" ");
                if (TextUtils.equals(srcTag.getFirst(), targetLuggageTag.getFirst()) &&
                        TextUtils.equals(srcTag.getSecond(), targetLuggageTag.getSecond())) {
                    builder.append(LuggageTag.toString(srcTag));
                    targetMatch = true;
                } else if (TextUtils.equals(srcTag.getFirst(), targetLuggageTag.getFirst())) {
                    // 값을 변경한다.
                    builder.append(LuggageTag.toString(targetLuggageTag));
                    targetMatch = true;
                } else {
                    builder.append(LuggageTag.toString(srcTag));
                }
            }

            if (!targetMatch) {
                builder.append(" ");
                builder.append(LuggageTag.toString(targetLuggageTag));
            }
            return builder.toString();
        }
    }

    private static class LuggageTag {
        /**
         * The reluctant group captures each bracketed group on its own, and DOTALL lets a group
         * span line breaks.
         */
        private static final Pattern LUGGAGE_TAG_PATTERN = Pattern.compile("\\[(.*?)\\]", Pattern.DOTALL);
        /**
         * Group 1 is the text before the first '[' that has a ']' after it; without DOTALL the
         * pattern cannot cross a line break.
         */
        private static final Pattern SUBJECT_LUGGAGE_PATTERN = Pattern.compile("^(.*?)\\[.*\\]");

        public static String toString(Pair<String, String> tag) {
            return "[" + tag.getFirst() + '.' + tag.getSecond() + "]";
        }

        static boolean hasLuggageTag(String subject) {
            final Matcher m = SUBJECT_LUGGAGE_PATTERN.matcher(subject);
            return m.matches();
        }

        static Pair<String, String> createLuggageTag(String luggageTagStr) {
            // Brackets are stripped first, so "[ab.1]" and "ab.1" both parse. Empty pieces are
            // skipped, so "ab..1" gives ("ab", "1"), while "a.b.c" or "ab" give null.
            luggageTagStr = luggageTagStr.replace("]", "").replace("[", "");
            final List<String> items = Lists.newArrayList(Splitter.on('.').omitEmptyStrings().split(luggageTagStr));
            final int size = items.size();
            if (size == 2) {
                return new Pair<>(items.get(0), items.get(1));
            }
            return null;
        }


        static List<Pair<String, String>> getLuggageTags(String subject) {
            final List<Pair<String, String>> items = Lists.newArrayList();
            Matcher subjectMatcher = SUBJECT_LUGGAGE_PATTERN.matcher(subject);
            if (!subjectMatcher.find()) {
                return items;
            }
            Matcher matcher = LUGGAGE_TAG_PATTERN.matcher(subject);
            // Every bracketed group in the subject is tried, and groups that do not split into two
            // parts are skipped.
            while (matcher.find())
            {
                final String luggageTagStr = matcher.group(1);
                final Pair<String, String> item = createLuggageTag(luggageTagStr);
                if (item == null) {
                    continue;
                }
                items.add(item);
            }
            return items;
        }

        /**
         * Returns the trimmed text before the first '[', or null when the subject has no bracketed
         * group.
         */
        static String getSubjectWithoutTag(String subject) {
            Matcher m = SUBJECT_LUGGAGE_PATTERN.matcher(subject);
            if (m.find( )) {
                String title = m.group(1);
                if (title != null) {
                    return title.trim();
                }
                return null;
            }
            return null;
        }
    }
}
