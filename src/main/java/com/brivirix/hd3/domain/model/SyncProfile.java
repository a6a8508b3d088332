/*
 * Answers scheduling questions for one account through a PeakScheduleRepository.
 * getCurrentSyncInterval remaps a few special interval values. getWakeupInterval turns the current
 * time into an HHMM string and a weekday digit, asks for an end time, falls back to a start time,
 * and converts the result to seconds from now.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.repository.PeakScheduleRepository;
import com.brivirix.nfm.Time;

import java.util.Locale;

public class SyncProfile {
    private static final String TAG = "SyncProfile";

    private final long mAccountId;
    private final PeakScheduleRepository mRepository;

    public SyncProfile(PeakScheduleRepository repo, long accountId) {
        mAccountId = accountId;
        mRepository = repo;
    }

    private int internalCurrentSyncInterval() {
        return mRepository.getCurrentSyncInterval(mAccountId);
    }

    public int getCurrentSyncInterval() {
        final int peakSyncInterval = internalCurrentSyncInterval();
        final int ret;

        // -100 and -1 both become -1, and 0 becomes -2; every other value, positive or negative,
        // passes through.
        if (peakSyncInterval == -100) {
            ret = -1;
        } else if (peakSyncInterval == -1) {
            ret = -1;
        } else if (peakSyncInterval == 0) {
            ret = -2;
        } else {
            ret = peakSyncInterval;
        }

        return ret;
    }

    private long internalWakeupInterval() {
        final Time time = new Time();
        time.setToNow();

        final String curTime = getTimeString(time);
        final String curDay = getDayOfWeekString(time);
        final long currentEndTime = getCurrentEndTimeSchedule(time, curTime, curDay);

        // -1 from the end-time query means none applies, so the start-time query is tried with the
        // same time, HHMM and day.
        if (currentEndTime != -1) {
            return currentEndTime;
        }

        return getNextStartTimeSchedule(time, curTime, curDay);
    }

    public int getWakeupInterval() {
        final long time = internalWakeupInterval();
        long currentTime = System.currentTimeMillis();

        // Any negative instant, not only -1, gives -1; an instant already past gives 0, and
        // otherwise seconds are truncated, so 90,500 ms ahead gives 90.
        if (time < 0) {
            return -1;
        }

        long nextWakeupTime = time - currentTime;
        if (nextWakeupTime < 0) {
            return 0;
        }

        // seconds until the next wakeup
        return (int) (nextWakeupTime / 1000);
    }

    private long getCurrentEndTimeSchedule(Time nowTime, String curTime, String curDay) {
        return mRepository.getCurrentEndTimeSchedule(mAccountId, nowTime, curTime, curDay);
    }

    private long getNextStartTimeSchedule(Time nowTime, String curTime, String curDay) {
        return mRepository.getCurrentStartTimeSchedule(mAccountId, nowTime, curTime, curDay);
    }

    /**
     * Each part is zero-padded to two digits, so hour 9 and minute 5 give "0905"; Locale.US keeps
     * the digits ASCII.
     */
    public static String getTimeString(final Time time) {
        return String.format(Locale.US, "%02d%02d", time.getHour(), time.getMinute());
    }

    public static String getDayOfWeekString(final Time time) {
        int day = 0;
        // Weekdays 0 to 6 map to the same digit; any other value leaves day at 0, giving "0".
        switch (time.getWeekDay()) {
            case 0:
                day = 0;
                break;
            case 1:
                day = 1;
                break;
            case 2:
                day = 2;
                break;
            case 3:
                day = 3;
                break;
            case 4:
                day = 4;
                break;
            case 5:
                day = 5;
                break;
            case 6:
                day = 6;
                break;
        }
        return Integer.toString(day);
    }
}
