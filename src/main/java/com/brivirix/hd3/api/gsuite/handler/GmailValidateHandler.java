/*
 * Reports a fixed validation result without contacting the server.
 */
package com.brivirix.hd3.api.gsuite.handler;

import com.brivirix.hd3.api.base.ops.ValidateOperation;
import com.brivirix.hd3.domain.model.ValidateResult;

import org.jetbrains.annotations.NotNull;

public class GmailValidateHandler implements ValidateOperation {

    @NotNull
    @Override
    public ValidateResult validate(@NotNull String serverUrl, long remainNextTime) {
        ValidateResult results = new ValidateResult();

        // Every call returns protocol version "16.1", status code 0 and result code -1, whatever
        // serverUrl and remainNextTime are.
        results.setProtocolVersion("16.1");
        results.setStatusCode(0);
        results.setResultCode(-1);

        return results;
    }
}
