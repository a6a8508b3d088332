package com.brivirix.hd3.domain.status;

/**
 * SCHEDULED and the default share 0, so a default state reads as scheduled and the two cannot be
 * told apart.
 */
public class TaskReminderState {
    /**
     * The state for an reminder alarm that has been scheduled, but not yet
     * fired.
     */
    public static final int REMINDER_EXTRA_STATE_SCHEDULED = 0;

    /**
     * The default state.
     */
    public static final int DEFAULT_REMINDER_EXTRA_STATE = 0;

    /**
     * The state for an reminder that has been fired's notification.
     */
    public static final int REMINDER_EXTRA_STATE_FIRED = 1;

    /**
     * The state for an reminder that has been dismissed.
     */
    public static final int REMINDER_EXTRA_STATE_DISMISSED = 2;
}
