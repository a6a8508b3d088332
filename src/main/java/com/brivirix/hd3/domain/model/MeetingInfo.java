/*
 * Holds a meeting's details as one packed string and updates it by key, using the key constants
 * declared here. Each setter parses the current value with PackedString.Builder, adds one entry,
 * and stores the serialized result back in the same field. getValue returns whatever the latest
 * update produced. Static helpers convert to and from Base64, and write an attendee list into a
 * builder that the caller supplies.
 */
package com.brivirix.hd3.domain.model;

import android.util.Base64;

import com.brivirix.hd3.domain.entity.values.Address;
import com.brivirix.hd3.utils.PackedString;

import java.util.List;

public class MeetingInfo {
    /**
     * Packed-string form of the meeting. It is replaced, not edited, each time a setter runs, so
     * callers must read getValue again after any set call.
     */
    private String value;
    /**
     * Keys for entries in the packed string. Changing a literal breaks lookups of values that were
     * stored under the old key.
     */
    public static final String MEETING_DTSTAMP = "DTSTAMP";
    public static final String MEETING_UID = "UID";
    public static final String MEETING_SEQUENCE = "SEQUENCE";
    public static final String MEETING_ORGANIZER_EMAIL = "ORGMAIL";
    public static final String MEETING_DTSTART = "DTSTART";
    public static final String MEETING_DTEND = "DTEND";
    public static final String MEETING_TITLE = "TITLE";
    public static final String MEETING_LOCATION = "LOC";
    public static final String MEETING_RESPONSE_REQUESTED = "RESPONSE";
    public static final String MEETING_ALL_DAY = "ALLDAY";
    public static final String MEETING_TIMEZONE = "TZ";
    public static final String MEETING_USER_RESPONSE = "USRP";
    public static final String MEETING_RECURRENCE_ID = "RULEID";
    public static final String MEETING_FORWARD_ID = "FWID";
    public static final String MEETING_FORWARD_INSTANCE_TIME = "FWEXTIME";
    public static final String MEETING_DISALLOW_NEW_TIME_PROPOSAL = "DISNTP";
    public static final String MEETING_RECURRENCE = "RRULE";
    public static final String MEETING_DURATION = "DURATION";
    public static final String MEETING_DESCRIPTION = "DESCRIPTION";

    // Meeting Proposal
    public static final String MEETING_NEW_PROPOSED_TIME_START = "NPTSTART";
    public static final String MEETING_NEW_PROPOSED_TIME_END = "NPTEND";

    // Delegation
    public static final String MEETING_BEHALF_SENT_BY = "BESB";
    public static final String MEETING_BEHALF_ORGANIZER = "BEOGR";

    /**
     * Attendee entries are email addresses joined by this character, as written by
     * putAttendeeInfoTo.
     */
    public static final String MEETING_ATTENDEES_DELIMITER = "|";
    public static final String MEETING_ATTENDEES_REQUIRED = "ATDREQ";
    public static final String MEETING_ATTENDEES_OPTIONAL = "ATDOPT";
    public static final String MEETING_ATTENDEES_RESOURCE = "ATDRES";

    public static final String MEETING_ONLY_SHOW_STATUS = "ONLY_STATUS";
    public static final String MEETING_COMMENT = "COMMENT";
    public static final String MEETING_METHOD = "METHOD";

    public static final String MEETING_ICAL_DATA = "MEETING_ICAL_DATA";

    public MeetingInfo(final String value) {
        this.value = value;
    }

    /**
     * Parses value, puts the flag as the text "true", and re-serializes. Calling it twice only
     * sets the same key again.
     */
    public void setOnlyStatusShow() {
        final PackedString.Builder builder = new PackedString.Builder(value);
        builder.put(MEETING_ONLY_SHOW_STATUS, "true");
        value = builder.toString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Same parse, put and re-serialize sequence as setOnlyStatusShow, under the proposal-disallow
     * key.
     */
    public void setDisallowProposalTime() {
        final PackedString.Builder builder = new PackedString.Builder(value);
        builder.put(MEETING_DISALLOW_NEW_TIME_PROPOSAL, "true");
        value = builder.toString();
    }

    /**
     * Encode byte array to base64 string
     */
    public static String encode(byte[] source) {
        // NO_PADDING drops trailing '=' characters and NO_WRAP suppresses line breaks, so the
        // result fits on one line inside the packed value.
        return Base64.encodeToString(source, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Decode base64 string to a string
     */
    public static String decode(String s) {
        // Flags must match encode for a round trip. The bytes become a String in the platform
        // default charset, and malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return new String(Base64.decode(s, Base64.NO_PADDING | Base64.NO_WRAP));
    }


    /**
     * Writes one entry under name, holding every address's email followed by the delimiter. For
     * example, addresses with emails a and b give "a|b|".
     */
    public static void putAttendeeInfoTo(final PackedString.Builder builder, final String name, final List<Address> values) {
        // A null builder or an empty or null list writes nothing, so no key is added.
        if (builder != null && values != null && !values.isEmpty()) {
            final StringBuffer value = new StringBuffer();
            for (final Address address : values) {
                final String personal = address.getName();
                final String email = address.getAddress();

                // Only the email part goes into the entry; the display name is read but never
                // appended.
                value.append(email);
                value.append(MeetingInfo.MEETING_ATTENDEES_DELIMITER);
            }

            // An entry is put only when the buffer holds text.
            if (value.length() > 0) {
                builder.put(name, value.toString());
            }
        }
    }
}
