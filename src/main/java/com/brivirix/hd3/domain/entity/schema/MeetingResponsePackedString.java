/*
 * Holds a meeting response as a single packed key-value string. The five-argument constructor
 * builds it, setPackedString replaces it, and each getter reads one key from a PackedString that
 * is parsed lazily and cached. The raw string and the parsed view must stay in step, so every
 * write to packedStr also leaves packedObj null.
 */
package com.brivirix.hd3.domain.entity.schema;

import com.brivirix.hd3.utils.PackedString;

@Deprecated
public class MeetingResponsePackedString {
    /**
     * Source of truth for every getter; it stays null until the five-argument constructor or
     * setPackedString sets it.
     */
    private String packedStr = null;
    private PackedString packedObj = null;

    public static final String EXCEPTION_START_TIME = "EXT";
    public static final String PROPOSED_START_TIME = "PST";
    public static final String PROPOSED_END_TIME = "PET";
    public static final String COMMENT = "CMT";
    public static final String DO_NOT_SEND_RESPONSE = "DNSR";

    public MeetingResponsePackedString() {
        packedStr = null;
        packedObj = null;
    }

    public MeetingResponsePackedString(final String exceptionStartTime, final String proposedStartTime,
            final String proposedEndTime, final String comment, final boolean doNotSendResponse) {
        PackedString.Builder packedStringBuilder = new PackedString.Builder();
        packedStringBuilder.put(MeetingResponsePackedString.EXCEPTION_START_TIME, exceptionStartTime);

        // When no response is sent, the proposed start, proposed end and comment are left out
        // entirely, while the exception start time is always written.
        if (!doNotSendResponse) {
            packedStringBuilder.put(MeetingResponsePackedString.PROPOSED_START_TIME, proposedStartTime);
            packedStringBuilder.put(MeetingResponsePackedString.PROPOSED_END_TIME, proposedEndTime);
            packedStringBuilder.put(MeetingResponsePackedString.COMMENT, comment);
        }

        // The flag is stored as the text "true" or "false", which getDoNotSendResponse returns
        // without converting it.
        packedStringBuilder.put(MeetingResponsePackedString.DO_NOT_SEND_RESPONSE,
                doNotSendResponse ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        packedStr = packedStringBuilder.toString();
    }

    /**
     * Parsed on first access and cached until the packed string is set again.
     */
    public PackedString getPackedString() {
        if (packedObj == null) {
            packedObj = new PackedString(packedStr);
        }
        return packedObj;
    }

    public MeetingResponsePackedString setPackedString(final String packedStr) {
        this.packedStr = packedStr;
        // Dropping the cached parse makes the next getter reparse the new string instead of
        // returning the old values.
        this.packedObj = null;
        return this;
    }

    public String getString() {
        return packedStr;
    }

    public String getExceptionStartTime() {
        PackedString ps = getPackedString();
        return ps.get(EXCEPTION_START_TIME);
    }

    public String getProposedStartTime() {
        PackedString ps = getPackedString();
        return ps.get(PROPOSED_START_TIME);
    }

    public String getProposedEndTime() {
        PackedString ps = getPackedString();
        return ps.get(PROPOSED_END_TIME);
    }

    public String getComment() {
        PackedString ps = getPackedString();
        return ps.get(COMMENT);
    }

    public String getDoNotSendResponse() {
        PackedString ps = getPackedString();
        return ps.get(DO_NOT_SEND_RESPONSE);
    }
}
