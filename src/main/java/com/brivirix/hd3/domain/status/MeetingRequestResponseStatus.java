/*
 * Integer codes 0 to 3 for how a meeting request was answered; 0 means it has not been answered
 * yet.
 */
package com.brivirix.hd3.domain.status;

public class MeetingRequestResponseStatus {
    public static final int MEETING_REQUEST_NOT_RESPONDED = 0;
    public static final int MEETING_REQUEST_ACCEPTED = 1;
    public static final int MEETING_REQUEST_TENTATIVE = 2;
    public static final int MEETING_REQUEST_DECLINED = 3;
}
