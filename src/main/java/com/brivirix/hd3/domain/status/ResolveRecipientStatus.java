/*
 * Integer status codes 1 to 9 for the result of resolving a recipient; 1 is success, and no code 0
 * is defined.
 */
package com.brivirix.hd3.domain.status;

public class ResolveRecipientStatus {
    public static final int RR_STATUS_SUCCESS = 1;

    public static final int RR_STATUS_LIST_SUGGESTIONS = 2;

    public static final int RR_STATUS_PARTIAL_LIST_SUGGESTIONS = 3;

    public static final int RR_STATUS_NOT_RESOLVED = 4;

    /**
     * Codes 5 to 9 report protocol, server, certificate or distribution list failures rather than
     * lookup results.
     */
    public static final int RR_STATUS_PROTOCOL_ERROR = 5;

    public static final int RR_STATUS_SERVER_ERROR = 6;

    public static final int RR_STATUS_INVALID_CERTIFICATE = 7;

    public static final int RR_STATUS_CERTIFICATE_LIMIT_REACHED = 8;

    public static final int RR_STATUS_DISTRIBUTION_LIST_FAILURE = 9;
}
