/*
 * Holds the Calendar value types of an event: busy status and sensitivity constants, attendees,
 * categories, recurrence and exceptions. Most are built through static factories that pass each
 * string through AirSyncBase.valueOf, so absent values stay null. RecurrenceElement is the one
 * type with logic: its constructor scans the iCalendar lines it is given and turns the first RRULE
 * into ActiveSync recurrence fields. Email reuses that parsing and the category types by
 * subclassing them. ExceptionElement gathers the overrides of one occurrence and can embed bodies,
 * locations, attendees and attachments from AirSyncBase and this class.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

import static com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.valueOf;

import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.LocationElement;
import com.brivirix.hd3.domain.model.event.EventExtraInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Calendar: the elements of an event, its attendees, recurrence and exceptions.
 */
public final class Calendar {
    private Calendar() {
    }

    public static final class BusyStatusElement extends EnumElement {
        public static final BusyStatusElement FREE = new BusyStatusElement(0);
        public static final BusyStatusElement TENTATIVE = new BusyStatusElement(1);
        public static final BusyStatusElement BUSY = new BusyStatusElement(2);
        public static final BusyStatusElement OUT_OF_OFFICE = new BusyStatusElement(3);
        public static final BusyStatusElement WORKING_ELSEWHERE = new BusyStatusElement(4);

        private BusyStatusElement(int value) {
            super(value);
        }

        public static BusyStatusElement of(String value) {
            // Unlike TypeElement.of, no default is substituted here: for an unknown or null value
            // the caller gets whatever find yields.
            return find(value, FREE, TENTATIVE, BUSY, OUT_OF_OFFICE, WORKING_ELSEWHERE);
        }
    }

    public static final class SensitivityElement extends EnumElement {
        public static final SensitivityElement NORMAL = new SensitivityElement(0);
        public static final SensitivityElement PERSONAL = new SensitivityElement(1);
        public static final SensitivityElement PRIVATE = new SensitivityElement(2);
        public static final SensitivityElement CONFIDENTIAL = new SensitivityElement(3);

        private SensitivityElement(int value) {
            super(value);
        }

        public static SensitivityElement of(String value) {
            // As with BusyStatusElement.of, there is no fallback constant.
            return find(value, NORMAL, PERSONAL, PRIVATE, CONFIDENTIAL);
        }
    }

    public static final class AttendeeElement {
        public final ValueElement mName;
        public final ValueElement mEmail;
        public final ValueElement mType;
        public final ValueElement mStatus;

        /**
         * Private, so instances come from createInstance; any argument may be null and then leaves
         * its field null.
         */
        private AttendeeElement(String name, String email, String type, String status) {
            mName = valueOf(name);
            mEmail = valueOf(email);
            mType = valueOf(type);
            mStatus = valueOf(status);
        }

        public static AttendeeElement createInstance(String name, String email, String type, String status) {
            return new AttendeeElement(name, email, type, status);
        }

        @Override
        public String toString() {
            return "Attendee(" + mName + ", " + mEmail + ", " + mType + ", " + mStatus + ")";
        }
    }

    public static final class AttendeesElement {
        public final AttendeeElement[] mAttendee;

        private AttendeesElement(AttendeeElement[] attendees) {
            // The array is kept as given, so later changes to it show here, and Arrays.toString in
            // toString prints "null" for a null array.
            mAttendee = attendees;
        }

        public static AttendeesElement createInstance(AttendeeElement[] attendees) {
            return new AttendeesElement(attendees);
        }

        @Override
        public String toString() {
            return "Attendees" + Arrays.toString(mAttendee);
        }
    }

    /**
     * Non-final with a protected constructor, so Email.CategoryElement can extend it and share
     * toStringList.
     */
    public static class CategoryElement extends ValueElement {
        protected CategoryElement(String value) {
            super(value);
        }

        public static CategoryElement createInstance(String category) {
            return new CategoryElement(category);
        }
    }

    public static class CategoriesElement {
        public final CategoryElement[] mCategory;

        protected CategoriesElement(CategoryElement[] categories) {
            mCategory = categories;
        }

        public static CategoriesElement createInstance(CategoryElement[] categories) {
            return new CategoriesElement(categories);
        }

        /**
         * The category names; none for a missing array.
         */
        public static List<String> toStringList(CategoryElement[] categories) {
            // Skips null entries and entries whose value is null but keeps order and duplicates,
            // so ["Work", null, "Work"] gives [Work, Work]. A null array gives an empty list,
            // never null.
            List<String> result = new ArrayList<>();
            if (categories != null) {
                for (CategoryElement category : categories) {
                    if (category != null && category.value() != null) {
                        result.add(category.value());
                    }
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return "Categories" + toStringList(mCategory);
        }
    }

    /**
     * A recurrence pattern. It keeps the iCalendar lines it was built from (RRULE, EXRULE, RDATE,
     * EXDATE) and holds the first RRULE as ActiveSync recurrence fields: Type 0 daily, 1 weekly,
     * 2 monthly, 3 monthly on the nth day, 5 yearly, 6 yearly on the nth day; DayOfWeek as the bit
     * mask Sunday 1 to Saturday 64; WeekOfMonth 5 for the last week.
     */
    public static class RecurrenceElement {
        /**
         * Holds the lines as passed. Every other field comes from the first RRULE line only and
         * stays null when that rule lacks the matching part.
         */
        public final List<String> mRules;
        public ValueElement mType;
        public ValueElement mOccurrences;
        public ValueElement mInterval;
        public ValueElement mWeekOfMonth;
        public ValueElement mDayOfWeek;
        public ValueElement mMonthOfYear;
        public ValueElement mUntil;
        public ValueElement mDayOfMonth;

        /**
         * The index order gives the DayOfWeek bit: SU at index 0 gives 1, MO gives 2, up to SA at
         * index 6, which gives 64.
         */
        private static final List<String> DAYS = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

        protected RecurrenceElement(List<String> rules) {
            mRules = rules;
            // A null list leaves every recurrence field null.
            if (rules == null) {
                return;
            }
            for (String line : rules) {
                // The prefix test ignores case, and Locale.ROOT keeps that stable across locales;
                // substring(6) drops the six chars of "RRULE:". EXRULE, RDATE, EXDATE and any
                // later RRULE lines stay in mRules but are not parsed.
                if (line != null && line.toUpperCase(Locale.ROOT).startsWith("RRULE:")) {
                    parseRule(line.substring(6));
                    return;
                }
            }
        }

        public static RecurrenceElement createInstance(List<String> rules) {
            return new RecurrenceElement(rules);
        }

        private void parseRule(String rule) {
            String freq = null;
            String byDay = null;
            String bySetPos = null;
            // Parts without '=' are skipped, names match without regard to case, and a repeated
            // name overwrites the earlier value.
            for (String part : rule.split(";")) {
                int eq = part.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String name = part.substring(0, eq).trim().toUpperCase(Locale.ROOT);
                String value = part.substring(eq + 1).trim();
                switch (name) {
                    case "FREQ": freq = value.toUpperCase(Locale.ROOT); break;
                    // INTERVAL, COUNT, UNTIL, BYMONTHDAY and BYMONTH are copied as raw, unchecked
                    // text; only FREQ and BYDAY are upper-cased.
                    case "INTERVAL": mInterval = new ValueElement(value); break;
                    case "COUNT": mOccurrences = new ValueElement(value); break;
                    case "UNTIL": mUntil = new ValueElement(value); break;
                    case "BYMONTHDAY": mDayOfMonth = new ValueElement(value); break;
                    case "BYMONTH": mMonthOfYear = new ValueElement(value); break;
                    case "BYDAY": byDay = value.toUpperCase(Locale.ROOT); break;
                    case "BYSETPOS": bySetPos = value; break;
                    default: break;
                }
            }
            int week = 0;
            if (byDay != null) {
                int mask = 0;
                // The last two chars of each entry name the day and any prefix is its ordinal:
                // "-1FR" gives bit 32 and week -1, "2TU" gives bit 4 and week 2, "+3WE" gives week
                // 3. An unknown day code adds no bit, yet mDayOfWeek is still written, as "0" if
                // no code matched.
                for (String day : byDay.split(",")) {
                    String code = day.substring(Math.max(0, day.length() - 2));
                    int index = DAYS.indexOf(code);
                    if (index >= 0) {
                        mask |= 1 << index;
                    }
                    String ordinal = day.substring(0, Math.max(0, day.length() - 2));
                    // A lone "+" counts as no ordinal; any other prefix goes to parseInt, which
                    // throws NumberFormatException for an entry like "XMO". When several entries
                    // have ordinals, the last one wins.
                    if (!ordinal.isEmpty() && !ordinal.equals("+")) {
                        week = Integer.parseInt(ordinal.replace("+", ""));
                    }
                }
                mDayOfWeek = new ValueElement(String.valueOf(mask));
            }
            // BYSETPOS supplies the week only when BYDAY gave no ordinal, and only its first
            // listed value counts, so BYDAY=MO,TU,WE,TH,FR;BYSETPOS=-1 gives week -1.
            if (week == 0 && bySetPos != null) {
                week = Integer.parseInt(bySetPos.split(",")[0].trim());
            }
            if (week != 0) {
                // Any negative week maps to 5, the last week, so -2 also becomes 5; week 0 writes
                // no WeekOfMonth.
                mWeekOfMonth = new ValueElement(String.valueOf(week < 0 ? 5 : week));
            }
            int type;
            if ("DAILY".equals(freq)) {
                type = 0;
            } else if ("WEEKLY".equals(freq)) {
                type = 1;
            } else if ("MONTHLY".equals(freq)) {
                // A week number picks the nth-day variant: FREQ=MONTHLY;BYDAY=-1FR gives Type 3,
                // DayOfWeek 32 and WeekOfMonth 5, while FREQ=MONTHLY;BYMONTHDAY=15 gives Type 2.
                type = week != 0 ? 3 : 2;
            } else if ("YEARLY".equals(freq)) {
                type = week != 0 ? 6 : 5;
            } else {
                // A missing or other FREQ, such as HOURLY, leaves mType null while the fields
                // parsed above stay set.
                return;
            }
            mType = new ValueElement(String.valueOf(type));
        }

        @Override
        public String toString() {
            return "Recurrence" + mRules;
        }
    }

    /**
     * A changed or deleted occurrence of a recurring event. With protocol 16.0 an occurrence is
     * named by its InstanceId, which holds the same time as ExceptionStartTime.
     */
    public static final class ExceptionElement {
        /**
         * Fixed at construction; it decides whether mInstanceId is filled.
         */
        public final boolean mSupportV16;
        public ValueElement mDeleted;
        public ValueElement mExceptionStartTime;
        public ValueElement mInstanceId;
        public ValueElement mAllDayEvent;
        public ValueElement mBody;
        public BodyElement mNewBody;
        public BusyStatusElement mBusyStatus;
        public CategoriesElement mCategories;
        public ValueElement mDtStamp;
        public ValueElement mEndTime;
        public ValueElement mLocation;
        public LocationElement mNewLocation;
        public SensitivityElement mSensitivity;
        public ValueElement mReminder;
        public ValueElement mStartTime;
        public ValueElement mSubject;
        public ValueElement mMeetingStatus;
        public ValueElement mUID;
        public AttendeesElement mAttendees;
        public ValueElement mAppointmentReplyTime;
        public ValueElement mResponseType;
        public AttachmentsElement mAttachments;
        public EventExtraInfo mEventExtraInfo;

        private ExceptionElement(boolean supportV16, String deleted, String exceptionStartTime) {
            mSupportV16 = supportV16;
            mDeleted = valueOf(deleted);
            mExceptionStartTime = valueOf(exceptionStartTime);
            // Under protocol 16.0 the same time string also becomes the InstanceId; otherwise
            // mInstanceId stays null.
            if (supportV16) {
                mInstanceId = valueOf(exceptionStartTime);
            }
        }

        /**
         * A deleted occurrence.
         */
        public static ExceptionElement createInstance(boolean supportV16, String deleted, String exceptionStartTime) {
            return new ExceptionElement(supportV16, deleted, exceptionStartTime);
        }

        public static ExceptionElement createInstance(boolean supportV16, String allDayEvent, String body,
                String bodyType, String busyStatus, CategoriesElement categories, String dtStamp,
                String endTime, String exceptionStartTime, String location, String sensitivity,
                String reminder, String startTime, String subject, String meetingStatus, String uid,
                AttendeesElement attendees, String appointmentReplyTime, String responseType,
                LocationElement newLocation, AttachmentsElement attachments, EventExtraInfo extraInfo) {
            // Deleted is passed as null, so a modified occurrence carries no Deleted element.
            ExceptionElement element = new ExceptionElement(supportV16, null, exceptionStartTime);
            element.mAllDayEvent = valueOf(allDayEvent);
            // The raw text goes to mBody and, when present, also into an AirSyncBase body with its
            // type and estimated size; a null body leaves both null.
            element.mBody = valueOf(body);
            if (body != null) {
                element.mNewBody = BodyElement.createInstance(body, bodyType);
            }
            // Both enum fields go through of() with no default, so an unknown string gives
            // whatever find yields.
            element.mBusyStatus = BusyStatusElement.of(busyStatus);
            element.mCategories = categories;
            element.mDtStamp = valueOf(dtStamp);
            element.mEndTime = valueOf(endTime);
            element.mLocation = valueOf(location);
            element.mSensitivity = SensitivityElement.of(sensitivity);
            element.mReminder = valueOf(reminder);
            element.mStartTime = valueOf(startTime);
            element.mSubject = valueOf(subject);
            element.mMeetingStatus = valueOf(meetingStatus);
            element.mUID = valueOf(uid);
            element.mAttendees = attendees;
            element.mAppointmentReplyTime = valueOf(appointmentReplyTime);
            element.mResponseType = valueOf(responseType);
            element.mNewLocation = newLocation;
            element.mAttachments = attachments;
            element.mEventExtraInfo = extraInfo;
            return element;
        }

        @Override
        public String toString() {
            return "Exception(" + mExceptionStartTime + ", deleted=" + mDeleted + ", " + mSubject + ")";
        }
    }

    public static final class ExceptionsElement {
        public final ExceptionElement[] mException;

        private ExceptionsElement(ExceptionElement[] exceptions) {
            // The array is kept as given, as in AttendeesElement.
            mException = exceptions;
        }

        public static ExceptionsElement createInstance(ExceptionElement[] exceptions) {
            return new ExceptionsElement(exceptions);
        }

        @Override
        public String toString() {
            return "Exceptions" + Arrays.toString(mException);
        }
    }
}
