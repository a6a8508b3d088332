/*
 * Integer codes 0 to 2 for whether a meeting response is sent, and how.
 */
package com.brivirix.hd3.domain.status;

public class MeetingResponseUserOptionStatus {
    public static final int SEND_RESPONSE_NOW = 0;
    public static final int SEND_RESPONSE_NOW_WITH_COMMENT = 1;
    public static final int DO_NOT_SEND_RESPONSE = 2;
}
