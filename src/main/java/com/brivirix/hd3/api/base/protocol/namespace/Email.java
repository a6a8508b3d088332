/*
 * Holds the Email value types of a message: header values, importance and read constants, the
 * follow-up flag, categories and meeting requests. The category and recurrence types subclass the
 * Calendar ones, so an Email recurrence parses its RRULE exactly as an event's does, and
 * categories share toStringList. FlagElement and MeetingRequestElement pass their string inputs
 * through AirSyncBase.valueOf, so absent values stay null. MeetingRequestElement writes its
 * boolean inputs as "1" or "0".
 */
package com.brivirix.hd3.api.base.protocol.namespace;

import static com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.valueOf;

import java.util.List;

/**
 * Email: the header fields, read and flag state and meeting requests of a message.
 */
public final class Email {
    private Email() {
    }

    public static final class FromElement extends ValueElement {
        public FromElement(String value) {
            super(value);
        }
    }

    public static final class ToElement extends ValueElement {
        public ToElement(String value) {
            super(value);
        }
    }

    public static final class CcElement extends ValueElement {
        public CcElement(String value) {
            super(value);
        }
    }

    public static final class ReplyToElement extends ValueElement {
        public ReplyToElement(String value) {
            super(value);
        }
    }

    public static final class SubjectElement extends ValueElement {
        public SubjectElement(String value) {
            super(value);
        }
    }

    public static final class MessageClassElement extends ValueElement {
        public MessageClassElement(String value) {
            super(value);
        }
    }

    public static final class ContentClassElement extends ValueElement {
        public ContentClassElement(String value) {
            super(value);
        }
    }

    public static final class DateReceivedElement extends ValueElement {
        public DateReceivedElement(String value) {
            super(value);
        }
    }

    /**
     * Minutes before the start.
     */
    public static final class ReminderElement extends ValueElement {
        /**
         * The int is written as its decimal text, so 15 becomes "15"; the String constructor
         * stores its text unchecked.
         */
        public ReminderElement(int minutes) {
            super(String.valueOf(minutes));
        }

        public ReminderElement(String minutes) {
            super(minutes);
        }
    }

    /**
     * No of() lookup is defined here, so the caller picks these constants directly.
     */
    public static final class ImportanceElement extends EnumElement {
        public static final ImportanceElement LOW = new ImportanceElement(0);
        public static final ImportanceElement NORMAL = new ImportanceElement(1);
        public static final ImportanceElement HIGH = new ImportanceElement(2);

        private ImportanceElement(int value) {
            super(value);
        }
    }

    public static final class ReadElement extends EnumElement {
        public static final ReadElement UNREAD = new ReadElement(0);
        public static final ReadElement READ = new ReadElement(1);

        private ReadElement(int value) {
            super(value);
        }
    }

    /**
     * The follow-up flag: Status 0 cleared, 1 complete, 2 active.
     */
    public static final class FlagElement {
        public final ValueElement mStatus;
        public final ValueElement mFlagType;
        public final ValueElement mStartDate;
        public final ValueElement mDueDate;
        public final ValueElement mDateCompleted;

        /**
         * The fields are final and each null argument leaves a null field, so a cleared flag can
         * leave out every date.
         */
        public FlagElement(String status, String flagType, String startDate, String dueDate, String dateCompleted) {
            mStatus = valueOf(status);
            mFlagType = valueOf(flagType);
            mStartDate = valueOf(startDate);
            mDueDate = valueOf(dueDate);
            mDateCompleted = valueOf(dateCompleted);
        }

        @Override
        public String toString() {
            return "Flag(" + mStatus + ", " + mFlagType + ")";
        }
    }

    /**
     * The constructor is private and createInstance returns the Email subtype, so Email categories
     * are objects of their own type, while toStringList works on either.
     */
    public static final class CategoryElement extends Calendar.CategoryElement {
        private CategoryElement(String value) {
            super(value);
        }

        public static CategoryElement createInstance(String category) {
            return new CategoryElement(category);
        }
    }

    public static final class CategoriesElement extends Calendar.CategoriesElement {
        private CategoriesElement(CategoryElement[] categories) {
            super(categories);
        }

        public static CategoriesElement createInstance(CategoryElement[] categories) {
            return new CategoriesElement(categories);
        }
    }

    /**
     * The recurrence of a meeting request, in the same form as an event's.
     */
    public static final class RecurrenceElement extends Calendar.RecurrenceElement {
        /**
         * All parsing happens in the Calendar constructor; this subclass only supplies the Email
         * type. For example, the rules ["RRULE:FREQ=WEEKLY;BYDAY=MO,WE"] give Type 1 and DayOfWeek
         * 10 (MO 2 plus WE 8).
         */
        private RecurrenceElement(List<String> rules) {
            super(rules);
        }

        public static RecurrenceElement createInstance(List<String> rules) {
            return new RecurrenceElement(rules);
        }
    }

    public static final class MeetingRequestElement {
        public ValueElement mStartTime;
        public ValueElement mEndTime;
        public ValueElement mTimeZone;
        public ValueElement mAllDayEvent;
        public ValueElement mResponseRequested;
        public ValueElement mDtStamp;
        public ValueElement mLocation;
        public ValueElement mOrganizer;
        public ValueElement mGlobalObjId;
        public ValueElement mRecurrenceId;
        public RecurrenceElement mRecurrence;
        public ValueElement mProposedTime;
        public ReminderElement mReminder;
        public ValueElement mSubject;
        public ValueElement mSensitivity;

        private MeetingRequestElement() {
        }

        public static MeetingRequestElement createInstance(String startTime, String endTime, String timeZone,
                boolean allDayEvent, boolean responseRequested, String dtStamp, String location,
                String organizer, String globalObjId, String recurrenceId, RecurrenceElement recurrence,
                boolean proposedTime, ReminderElement reminder, String subject, String sensitivity) {
            // The three boolean elements always exist, as "1" or "0", while absent string inputs
            // stay null; recurrence and reminder are stored as passed and may be null.
            MeetingRequestElement element = new MeetingRequestElement();
            element.mStartTime = valueOf(startTime);
            element.mEndTime = valueOf(endTime);
            element.mTimeZone = valueOf(timeZone);
            element.mAllDayEvent = new ValueElement(allDayEvent ? "1" : "0");
            element.mResponseRequested = new ValueElement(responseRequested ? "1" : "0");
            element.mDtStamp = valueOf(dtStamp);
            element.mLocation = valueOf(location);
            element.mOrganizer = valueOf(organizer);
            element.mGlobalObjId = valueOf(globalObjId);
            element.mRecurrenceId = valueOf(recurrenceId);
            element.mRecurrence = recurrence;
            element.mProposedTime = new ValueElement(proposedTime ? "1" : "0");
            element.mReminder = reminder;
            element.mSubject = valueOf(subject);
            element.mSensitivity = valueOf(sensitivity);
            return element;
        }

        @Override
        public String toString() {
            return "MeetingRequest(" + mGlobalObjId + ", " + mStartTime + ")";
        }
    }
}
