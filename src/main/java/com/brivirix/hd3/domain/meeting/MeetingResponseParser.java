/*
 * Contract that reads a meeting mail stream into a nullable string-and-integer pair.
 */
package com.brivirix.hd3.domain.meeting;

import java.io.InputStream;

import kotlin.Pair;

import org.jetbrains.annotations.Nullable;

public interface MeetingResponseParser {

    @Nullable
    Pair<String, Integer> parseMeetingMail(InputStream inputStream);
}
