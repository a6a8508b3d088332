/*
 * Carries the outcome of a free/busy request as an error type and code, plus one FreeBusyData per
 * person added. FreeBusyDate formats request times, and FreeBusyData stores one person's fields in
 * a PackedString.Builder keyed by its name constants.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.utils.PackedString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A class describing the results from a FreeBusy request
 */
public class FreeBusyResult {
    public int errorCode;
    public int errorType;
    public ArrayList<FreeBusyData> freeBusyData = new ArrayList<>();

    public FreeBusyResult() {
        // Zero type and zero code, so a default result counts as success.
        this(0, 0);
    }

    public FreeBusyResult(final int errType, final int errCode) {
        errorType = errType;
        errorCode = errCode;
    }

    /**
     * Add a mapped collection (packedString) of the freeBusyData containing the collection of
     * an individual's free/busy response
     */
    public void addFreeBusyData(final FreeBusyData data) {
        freeBusyData.add(data);
    }

    public boolean isSuccess() {
        // Both must be zero, so a nonzero code with a zero type still fails.
        return errorCode == 0 && errorType == 0;
    }

    public static class FreeBusyDate {
        private static final String FMT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        public static String getDate(int year, int month, int day, int hour) {
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, so a month argument of 1 becomes January (0);
            // minutes and seconds are zeroed here and milliseconds on the next line.
            cal.set(year, month - 1, day, hour, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.getTime();
            // Uses the default time zone from Calendar.getInstance(), and the Z pattern appends
            // that zone's numeric offset.
            SimpleDateFormat fmt = new SimpleDateFormat(FMT, Locale.US);
            return fmt.format(cal.getTime());
        }
    }

    /**
     * Class that contains individual free-busy packed array information
     */
    public static class FreeBusyData {
        public static final String TO = "to";
        public static final String STATUS = "status";
        public static final String DISPLAY_NAME = "displayName";
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String MERGED_FREE_BUSY = "mergedFreeBusy";
        /**
         * Package-private and created per instance; get, put and toPackedString all delegate to
         * it.
         */
        PackedString.Builder builder = new PackedString.Builder();
        public String get(String field) {
            return builder.get(field);
        }

        public void put(String field, String value) {
            builder.put(field, value);
        }

        public String toPackedString() {
            return builder.toString();
        }
    }
}
