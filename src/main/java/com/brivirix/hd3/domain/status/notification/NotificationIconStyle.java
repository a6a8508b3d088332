/*
 * Defines icon style codes in three ranges: general styles 0 to 4, calendar styles 10 to 13 and
 * to-do styles 20 to 21.
 */
package com.brivirix.hd3.domain.status.notification;

public class NotificationIconStyle {
    public static final int ICON_STYLE_REWORK = 0;
    public static final int ICON_STYLE_SOLID = 1;
    public static final int ICON_STYLE_TWO_TONE = 2;
    public static final int ICON_STYLE_IMPORTANT = 3;
    public static final int ICON_STYLE_FOCUSED = 4;

    public static final int ICON_STYLE_CALENDAR_APPOINTMENT = 10;
    /**
     * Each default alias shares its value with an existing style, so a stored calendar default
     * cannot be told apart from an appointment.
     */
    public static final int ICON_STYLE_CALENDAR_DEFAULT = ICON_STYLE_CALENDAR_APPOINTMENT;
    public static final int ICON_STYLE_CALENDAR_MEETING = 11;
    public static final int ICON_STYLE_CALENDAR_SCHEDULE = 12;
    public static final int ICON_STYLE_CALENDAR_REMINDER = 13;

    public static final int ICON_STYLE_TODO_TASK = 20;
    public static final int ICON_STYLE_TODO_DEFAULT = ICON_STYLE_TODO_TASK;
    public static final int ICON_STYLE_TODO_FLAGGED = 21;

    public static final int ICON_STYLE_DEFAULT = ICON_STYLE_REWORK;
}
