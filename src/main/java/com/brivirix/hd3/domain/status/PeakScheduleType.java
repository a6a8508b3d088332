/*
 * Two integer codes: 0 for off-peak and 1 for on-peak.
 */
package com.brivirix.hd3.domain.status;

public class PeakScheduleType {
    public static final int PEAK_TYPE_OFF_PEAK = 0;
    public static final int PEAK_TYPE_ON_PEAK = 1;
}
