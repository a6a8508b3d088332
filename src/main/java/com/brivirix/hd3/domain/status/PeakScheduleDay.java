/*
 * Day codes for a peak schedule, from 0 for Sunday to 6 for Saturday, so a valid day lies in the
 * range 0 to 6.
 */
package com.brivirix.hd3.domain.status;

public class PeakScheduleDay {
    public static final int PEAK_DAY_SUNDAY = 0;
    public static final int PEAK_DAY_MONDAY = 1;
    public static final int PEAK_DAY_TUESDAY = 2;
    public static final int PEAK_DAY_WEDNESDAY = 3;
    public static final int PEAK_DAY_THURSDAY = 4;
    public static final int PEAK_DAY_FRIDAY = 5;
    public static final int PEAK_DAY_SATURDAY = 6;
}
