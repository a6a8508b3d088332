/*
 * The callbacks receive the request at three points: with its timeout, with the connection
 * response and timeout, and with the parsed NxCommonResponse. isStopped and isUrgencyStop let the
 * command's owner end the work. NoNotifier gives commands a non-null default that they can call
 * without checks.
 */
package com.brivirix.hd3.api.base.protocol.command;

import com.brivirix.hd3.api.base.http.NxCommonResponse;
import com.brivirix.hd3.domain.http.NxCommonRequest;
import com.brivirix.hd3.domain.http.NxConnectionResponseBase;

/**
 * Follows a command through its request and response, so that its owner can arm a watchdog while
 * the request runs and stop it.
 */
public interface CommandNotifier {
    /**
     * Follows nothing and never stops.
     */
    CommandNotifier NoNotifier = new CommandNotifier() {
        @Override
        public boolean isStopped() {
            return false;
        }

        // The bodies are empty, so with NoNotifier nothing watches the request and the timeout
        // passed in goes unused.
        @Override
        public void onRequestPrepared(NxCommonRequest request, int timeout) {
        }

        @Override
        public void onRequestExecuted(NxCommonRequest request, NxConnectionResponseBase response, int timeout) {
        }

        @Override
        public void onResponsePrepared(NxCommonRequest request, NxCommonResponse response) {
        }

        @Override
        public boolean isUrgencyStop() {
            return false;
        }
    };

    boolean isStopped();

    void onRequestPrepared(NxCommonRequest request, int timeout);

    void onRequestExecuted(NxCommonRequest request, NxConnectionResponseBase response, int timeout);

    void onResponsePrepared(NxCommonRequest request, NxCommonResponse response);

    boolean isUrgencyStop();
}
