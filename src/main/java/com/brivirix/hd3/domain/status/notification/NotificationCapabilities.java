/*
 * Defines notification capability flags as distinct single bits, so several combine with | and are
 * tested with &. For example, SHOW_PREVIEW | HEADS_UP gives 0x44, and 0x44 & HEADS_UP is non-zero.
 */
package com.brivirix.hd3.domain.status.notification;

/**
 * Bit flags for notification capabilities.
 */
public final class NotificationCapabilities {
    public static final int ICON_STYLE = 0x01;
    public static final int NOTIFY_FOR_EVERY_MESSAGE = 0x02;
    public static final int SHOW_PREVIEW = 0x04;
    public static final int DO_NOT_DISTURB = 0x08;
    public static final int WERABLE = 0x10;
    public static final int FOLDER_UI_STYLE = 0x20;
    public static final int HEADS_UP = 0x40;
    public static final int CALENDAR_UI_STYLE = 0x80;
    public static final int PEBBLE = 0x100;
}
