package com.brivirix.hd3.domain.http;

import com.brivirix.hd3.domain.exception.EASClientException;
import com.brivirix.hd3.domain.exception.EWSClientException;

import java.io.IOException;

/**
 * Runs requests and can abort them while they are in flight.
 */
public interface CommandExecutor {

    /**
     * Executes an HTTP request.
     *
     * @param command the command.
     * @param flags the execution flags.
     * @param info the request parameters.
     * @return the response.
     * @throws IOException on I/O errors.
     * @throws EASClientException on a generic EAS exception.
     * @throws EWSClientException on a generic EWS Exception
     */
    NxConnectionResponseBase execute(final NxCommonRequest command, final int flags,
            final NxHttpParams info) throws
            EASClientException, EWSClientException, IOException;

    /**
     * Abort a command execution.
     *
     * @param command the command.
     */
    void abort(final NxCommonRequest command);

    /**
     * Value set by the last execution; its meaning depends on the implementation.
     */
    String getRedirectLocation();
}
