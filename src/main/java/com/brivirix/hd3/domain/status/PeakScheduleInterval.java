package com.brivirix.hd3.domain.status;

public class PeakScheduleInterval {
    /**
     * Never perform push, ping, or fetch actions
     */
    public static final int INTERVAL_NEVER = -1;

    /**
     * Perform push only; no ping or fetch
     */
    public static final int INTERVAL_PUSH = 0;
    /**
     * Sentinel for an unset interval, kept apart from never (-1) and push (0).
     */
    public static final int INTERVAL_UNKNWON = -100;
}
