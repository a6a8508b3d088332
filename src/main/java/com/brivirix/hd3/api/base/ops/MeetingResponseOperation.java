/*
 * One call sends the reply described by the request and reports the outcome as a boolean.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.model.MeetingResponseRequest;

/**
 * Accepts, declines or tentatively accepts a meeting request.
 */
public interface MeetingResponseOperation {
    boolean sendMeetingResponse(MeetingResponseRequest request);
}
