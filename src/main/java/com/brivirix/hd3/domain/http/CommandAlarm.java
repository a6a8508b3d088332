/*
 * Callback contract for setting and clearing per-request alarms, holding and releasing per-account
 * push wake locks, and reporting an urgent stop.
 */
package com.brivirix.hd3.domain.http;

public interface CommandAlarm {

    /**
     * Every method is a no-op and isUrgencyStop always returns false, so callers can use the
     * shared noAlarm instance in place of null.
     */
    class NoAlarm implements CommandAlarm {

        @Override
        public void setAlarm(final long accountId, final NxCommonRequest request,
                final long delay) {
        }

        @Override
        public void clearAlarm(final NxCommonRequest request) {
        }

        @Override
        public void acquirePushWakeLock(final long accountId) {
        }

        @Override
        public void releasePushWakeLock(final long accountId) {
        }

        @Override
        public boolean isUrgencyStop() {
            return false;
        }
    }

    CommandAlarm noAlarm = new NoAlarm();

    void setAlarm(final long accountId, final NxCommonRequest request, final long delay);

    void clearAlarm(final NxCommonRequest request);

    void acquirePushWakeLock(final long accountId);

    void releasePushWakeLock(final long accountId);

    boolean isUrgencyStop();
}
