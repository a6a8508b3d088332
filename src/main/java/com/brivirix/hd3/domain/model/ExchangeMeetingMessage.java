/*
 * Carries a meeting reply's details (proposed start and end, location, response code) together
 * with a title and the To, Cc and Bcc lists. It serializes the meeting part to and from a
 * PackedString under the keys DTSTART, DTEND, LOC and USRP. The MessageEntity constructor first
 * clears every field, then unpacks the message's new-meeting info, then takes the subject and
 * addresses from the message. The time setters keep isProposeTime in step, and addresses are
 * stored and returned in the packed form from Address.pack.
 */
package com.brivirix.hd3.domain.model;

import android.text.TextUtils;

import com.brivirix.hd3.domain.entity.MeetingMessageEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.entity.values.Address;
import com.brivirix.hd3.utils.PackedString;
import com.brivirix.nfm.Time;

public final class ExchangeMeetingMessage implements MeetingMessageEntity {
    private String startTime;
    private String endTime;
    private boolean isProposeTime;
    private String eventLocation;
    private String title;
    private String comment;
    private String to;
    private String cc;
    private String bcc;
    private int response;

    public ExchangeMeetingMessage(MessageEntity msg) {
        // Runs first so that meeting info missing some keys leaves those fields null and the
        // response at 0.
        setToInit();

        String newMeetingInfo = msg.getNewMeetingInfo();
        unpack(newMeetingInfo);

        setTitle(msg.getSubject());
        setToAddresses(Address.unpack(msg.getTo()));
        setCcAddresses(Address.unpack(msg.getCc()));
        setBccAddresses(Address.unpack(msg.getBcc()));
    }

    public ExchangeMeetingMessage() {
        setToInit();
    }

    @Override
    public int getResponse() {
        return response;
    }

    public ExchangeMeetingMessage setResponse(int response) {
        this.response = response;
        return this;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    /**
     * Stores the time as text from format3339(false) and refreshes isProposeTime.
     */
    public ExchangeMeetingMessage setStartTime(Time time) {
        this.startTime = time.format3339(false);
        validateTimeProposal();
        return this;
    }

    public void setStartTime(String fmt3339Time) {
        this.startTime = fmt3339Time;
        validateTimeProposal();
    }

    public void setEndTime(String fmt3339Time) {
        this.endTime = fmt3339Time;
        validateTimeProposal();
    }

    /**
     * True if either time text is non-empty. Example: start set and end empty gives true; both
     * null or empty gives false.
     */
    private void validateTimeProposal() {
        if (TextUtils.isEmpty(this.startTime) && TextUtils.isEmpty(this.endTime)) {
            this.isProposeTime = false;
        } else {
            this.isProposeTime = true;
        }
    }
    /**
     * Replaces the To list and drops any Cc and Bcc, so getCcAddresses and getBccAddresses return
     * null afterwards.
     */
    public void setTo(String to) {
        setToAddresses(Address.unpack(to));

        if (cc != null) {
            cc = null;
        }

        if (bcc != null) {
            bcc = null;
        }
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    public ExchangeMeetingMessage setEndTime(Time time) {
        this.endTime = time.format3339(false);
        validateTimeProposal();
        return this;
    }

    @Override
    public boolean isProposeTime() {
        return isProposeTime;
    }

    @Override
    public String getToAddresses() {
        return to;
    }

    public ExchangeMeetingMessage setToAddresses(Address[] addresses) {
        this.to = Address.pack(addresses);
        return this;
    }

    @Override
    public String getCcAddresses() {
        return cc;
    }

    public ExchangeMeetingMessage setCcAddresses(Address[] addresses) {
        this.cc = Address.pack(addresses);
        return this;
    }

    @Override
    public String getBccAddresses() {
        return bcc;
    }

    public ExchangeMeetingMessage setBccAddresses(Address[] addresses) {
        this.bcc = Address.pack(addresses);
        return this;
    }

    @Override
    public String getEventLocation() {
        return eventLocation;
    }

    public ExchangeMeetingMessage setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
        return this;
    }

    @Override
    public String getComment() {
        return comment;
    }

    public ExchangeMeetingMessage setComment(String comment) {
        this.comment = comment;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public ExchangeMeetingMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void setToInit() {
        this.startTime = null;
        this.endTime = null;
        this.isProposeTime = false;
        this.eventLocation = null;
        this.title = null;
        this.comment = null;
        this.to = null;
        this.cc = null;
        this.bcc = null;
        this.response = 0;
    }

    /**
     * Start, end and location are written only when non-null; USRP is always written, as "0" on a
     * fresh instance.
     */
    @Override
    public String pack() {
        final PackedString.Builder packedString = new PackedString.Builder();
        if (startTime != null) {
            packedString.put("DTSTART", startTime);
        }
        if (endTime != null) {
            packedString.put("DTEND", endTime);
        }
        if (eventLocation != null) {
            packedString.put("LOC", eventLocation);
        }
        packedString.put("USRP", String.valueOf(response));
        return packedString.toString();
    }

    /**
     * Empty or absent times are skipped and a null location is ignored. Times go through
     * convertTime3339 and then back through setStartTime(Time) or setEndTime(Time), which also
     * updates isProposeTime. A non-numeric USRP makes Integer.valueOf throw NumberFormatException.
     */
    public void unpack(String meetingInfo) {
        final PackedString.Builder packedString = new PackedString.Builder(meetingInfo);

        String dtStart = packedString.get("DTSTART");
        String dtEnd = packedString.get("DTEND");
        String eventLocation = packedString.get("LOC");
        String meetingUserResponse = packedString.get("USRP");

        if (false == TextUtils.isEmpty(dtStart)) {
            setStartTime(convertTime3339(dtStart));
        }
        if (false == TextUtils.isEmpty(dtEnd)) {
            setEndTime(convertTime3339(dtEnd));
        }
        if (null != eventLocation) {
            setEventLocation(eventLocation);
        }
        if (false == TextUtils.isEmpty(meetingUserResponse)) {
            setResponse(Integer.valueOf(meetingUserResponse));
        }
    }

    /**
     * Unlike convertTime3339, parses with Time.parse; both methods build the Time in the UTC zone.
     */
    public static Time convertTime2445(String timeFormat2445) {
        final Time time = new Time("UTC");
        time.parse(timeFormat2445);
        return time;
    }

    public static Time convertTime3339(String timeFormat3339) {
        Time time = new Time("UTC");
        time.parse3339(timeFormat3339);
        return time;
    }

    /**
     * True only for a positive response code; 0, the reset value, and negative codes give false.
     */
    public boolean isMeetingResponse() {
        return response > 0;
    }
}
