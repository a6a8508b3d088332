/*
 * This is not a SocketTimeoutException, so EasCommonException.of maps it to GENERAL_IO_FAILURE
 * rather than SOCKET_TIME_OUT.
 */
package com.brivirix.hd3.api.base.http;

import java.io.IOException;

/**
 * The server sent no response within the request's timeout.
 */
public class NxNoResponseTimeoutException extends IOException {
    public NxNoResponseTimeoutException(String message) {
        super(message);
    }
}
