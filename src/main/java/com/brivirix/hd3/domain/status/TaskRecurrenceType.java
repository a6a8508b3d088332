/*
 * Recurrence codes for tasks: -1 means no recurrence, and 0 to 5 stand for daily, weekly, monthly
 * and yearly patterns, the last two each with an nth-day form.
 */
package com.brivirix.hd3.domain.status;

public class TaskRecurrenceType {
    public static final int RECURRENCE_TYPE_NONE = -1;
    public static final int RECURRENCE_TYPE_DAILY = 0;
    public static final int RECURRENCE_TYPE_WEEKLY = 1;
    public static final int RECURRENCE_TYPE_MONTHLY = 2;
    public static final int RECURRENCE_TYPE_MONTHLY_NTH_DAY = 3;
    public static final int RECURRENCE_TYPE_YEARLY = 4;
    public static final int RECURRENCE_TYPE_YEARLY_NTH_DAY = 5;
}
