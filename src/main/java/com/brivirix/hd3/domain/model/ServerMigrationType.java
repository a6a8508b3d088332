package com.brivirix.hd3.domain.model;

/**
 * Plain int constants, so the compiler does not limit values to these.
 */
public interface ServerMigrationType {
    // JSON format headers (request/response) are changed.
    int TYPE_JSON_FORMATTED_HEADER = 0;

    // EAS status is handled.
    int TYPE_EAS_STATUS = 1;

    // Redirection is detected.
    int TYPE_REDIRECTION = 2;

}
