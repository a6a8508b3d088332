/*
 * Enumerates the two recurrence edit options with integer codes that toEnum maps back to
 * constants.
 */
package com.brivirix.hd3.domain.status.restriction;

public enum AppRecurrenceEventEdit {
    AllOption(0),
    ExcludeThisAndFutureEvent(1);

    private int value;

    AppRecurrenceEventEdit(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches values() in order. An unknown code such as 7 falls back to AllOption rather than
     * failing.
     */
    public static AppRecurrenceEventEdit toEnum(int obValue) {
        AppRecurrenceEventEdit[] items = values();
        for (AppRecurrenceEventEdit it : items) {
            if (it.value == obValue) {
                return it;
            }
        }
        return AllOption;
    }
}
