// Stand-in for com.android.eascalendarcommon.Duration (AOSP's EAS calendar helpers, not served by a registry here): RFC 2445 durations.
package com.android.eascalendarcommon;

/** An RFC 2445 duration such as {@code P1W}, {@code PT1H30M}, {@code -P1DT2H} or {@code P15DT5H0M20S}. */
public class Duration {
    public int sign = 1;
    public int weeks;
    public int days;
    public int hours;
    public int minutes;
    public int seconds;

    /** Reads the text; throws IllegalArgumentException when it isn't a duration. */
    public void parse(String text) {
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        int i = 0;
        int length = text.length();
        if (i < length && (text.charAt(i) == '+' || text.charAt(i) == '-')) {
            sign = text.charAt(i) == '-' ? -1 : 1;
            i++;
        }
        if (i >= length || text.charAt(i) != 'P') {
            throw new IllegalArgumentException("duration must start with P: " + text);
        }
        i++;
        boolean inTime = false;
        int number = -1;
        for (; i < length; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                number = (number < 0 ? 0 : number * 10) + (c - '0');
                continue;
            }
            if (c == 'T') {
                inTime = true;
                continue;
            }
            if (number < 0) {
                throw new IllegalArgumentException("missing number before " + c + ": " + text);
            }
            // In AOSP's Duration, each unit letter counts wherever it appears (so "P1M" gives one
            // minute), and a bad character raises its checked DateException. This stub instead
            // rejects W or D after T, and H, M or S before T, and throws IllegalArgumentException.
            if (c == 'W' && !inTime) {
                weeks = number;
            } else if (c == 'D' && !inTime) {
                days = number;
            } else if (c == 'H' && inTime) {
                hours = number;
            } else if (c == 'M' && inTime) {
                minutes = number;
            } else if (c == 'S' && inTime) {
                seconds = number;
            } else {
                throw new IllegalArgumentException("unexpected " + c + " in duration: " + text);
            }
            number = -1;
        }
        if (number >= 0) {
            throw new IllegalArgumentException("number without unit in duration: " + text);
        }
    }

    public long getMillis() {
        long total = ((((weeks * 7L + days) * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000;
        return sign * total;
    }
}
