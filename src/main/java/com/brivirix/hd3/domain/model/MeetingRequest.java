/*
 * Pairs a MIME Part with its packed meeting details and an int flag set. Callers check it with
 * isValid and match it back to its part with contain.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.utils.mime.mail.Part;
import com.brivirix.hd3.utils.PackedString;

public final class MeetingRequest {
    private int meetingFlags;
    private PackedString meetingInfo;
    private Part meetingPart;

    public MeetingRequest(final Part part, final PackedString info, final int flags) {
        this.meetingInfo = info;
        this.meetingFlags = flags;
        this.meetingPart = part;
    }

    public PackedString getMeetingInfo() {
        return meetingInfo;
    }

    public int getMeetingFlags() {
        return meetingFlags;
    }

    /**
     * Valid only when at least one flag bit is set and the details exist.
     */
    public boolean isValid() {
        return meetingFlags != 0 && meetingInfo != null;
    }

    /**
     * Matches by reference identity, so an equal but separate Part object returns false.
     */
    public boolean contain(final Part part) {
        return meetingPart == part;
    }
}
