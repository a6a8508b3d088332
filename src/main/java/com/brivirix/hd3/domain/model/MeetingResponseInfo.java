/*
 * Holds an immutable set of values describing one reply to a meeting. The values are either given
 * directly or built from a MeetingResponseRequest plus a message lookup. The request path reads
 * the message's server ID from MessageRepository and maps the request's command mode to
 * doNotSendResponse. When the attached meeting message proposes a new time, that path also
 * converts the proposed start and end times.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.hd3.domain.utils.DateTimeUtils;

public class MeetingResponseInfo {

    /**
     * Public final fields: each one is set exactly once by a constructor and never changes
     * afterwards.
     */
    public final long eventId;
    public final String serverId;
    public final String instanceId;
    public final int response;
    public final boolean doNotSendResponse;
    public final String comment;
    public final String proposedStartTime;
    public final String proposedEndTime;

    public MeetingResponseInfo(final long eventId,
                               final String serverId,
                               final String instanceId,
                               final int response,
                               final boolean doNotSendResponse,
                               final String comment,
                               final String proposedStartTime,
                               final String proposedEndTime) {
        this.eventId = eventId;
        this.serverId = serverId;
        this.instanceId = instanceId;
        this.response = response;
        this.doNotSendResponse = doNotSendResponse;
        this.comment = comment;
        this.proposedStartTime = proposedStartTime;
        this.proposedEndTime = proposedEndTime;
    }

    /**
     * The request's message ID is used both as eventId and as the key for the repository lookup.
     */
    public MeetingResponseInfo(final MeetingResponseRequest request, final MessageRepository messageRepository) {
        this.eventId = request.mMessageId;

        // If the message is not found, serverId stays null instead of failing.
        final MessageEntity messageEntity = messageRepository.getMessage(request.mMessageId);
        if (messageEntity != null) {
            this.serverId = messageEntity.getServerId();
        } else {
            this.serverId = null;
        }

        // The request path never supplies an instance ID.
        this.instanceId = null;
        this.response = request.mResponse;
        // True only for mode 2. Modes 0 (send now) and 1 (send with comment) both give false.
        this.doNotSendResponse = MeetingResponseRequest.isDontSendResponse(request.mCmd);

        // Locals let the final fields be assigned once after the conditional branches.
        String proposedStartTime = null;
        String proposedEndTime = null;

        // Without a meeting message, comment and both proposed times end up null.
        if (request.mMeetingMessage != null) {
            this.comment = request.mMeetingMessage.getComment();

            if (request.mMeetingMessage.isProposeTime()) {
                // Each time goes through DateTimeUtils.convert3339to2445 and is kept only when
                // isProposeTime is true.
                proposedStartTime = DateTimeUtils.convert3339to2445(request.mMeetingMessage.getStartTime());
                proposedEndTime = DateTimeUtils.convert3339to2445(request.mMeetingMessage.getEndTime());
            }
        } else {
            this.comment = null;
        }

        this.proposedEndTime = proposedEndTime;
        this.proposedStartTime = proposedStartTime;
    }

    /**
     * Copy of the given info that sends no response and carries no comment or proposed time.
     */
    public MeetingResponseInfo rebuildV160Compatible(final MeetingResponseInfo original) {
        // Builds the copy from the argument, not from this. It keeps the IDs and the response,
        // forces doNotSendResponse to true, and nulls out the comment and both proposed times.
        return new MeetingResponseInfo(original.eventId, original.serverId, original.instanceId,
                original.response, true, null, null, null);
    }

    @Override
    public String toString() {
        // The flag, comment and times are appended without labels, in field order; response is not
        // included.
        final StringBuffer b = new StringBuffer();
        b.append("MeetingResponseInfo[");
        b.append("eventId: ").append(eventId).append(",");
        b.append("serverId: ").append(serverId).append(",");
        b.append("instanceId: ").append(instanceId).append(",");
        b.append(doNotSendResponse).append(",");
        b.append(comment).append(",");
        b.append(proposedStartTime).append(",");
        b.append(proposedEndTime);
        b.append("]");
        return b.toString();
    }
}
