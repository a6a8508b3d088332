/*
 * Defines the heads-up style choices as integers, with 0 meaning not set.
 */
package com.brivirix.hd3.domain.status.notification;

public class NotificationHeadsUpStyle {
    public static final int HEADS_UP_NOT_SET = 0;
    public static final int HEADS_UP_HIGH_PRIORITY = 1;
    public static final int HEADS_UP_ALWAYS = 2;
}
