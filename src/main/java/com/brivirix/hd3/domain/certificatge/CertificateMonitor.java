/*
 * Declares a refreshable monitor, a registrar that takes a polling time in milliseconds, and a
 * 24-hour default.
 */
package com.brivirix.hd3.domain.certificatge;

public interface CertificateMonitor {
    void refresh();

    public interface PollingManager {
        void register(long timeInMillis);
    }

    final int DEFAULT_MONITOR_HOUR = 24;
}
