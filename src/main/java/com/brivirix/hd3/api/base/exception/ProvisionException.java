/*
 * Being an IOException, it is caught by IOException handlers, and EasCommonException.of maps it to
 * GENERAL_IO_FAILURE.
 */
package com.brivirix.hd3.api.base.exception;

import java.io.IOException;

/**
 * The server asks the device to accept its security policy again before it answers.
 */
public class ProvisionException extends IOException {
    public ProvisionException(String message) {
        super(message);
    }
}
