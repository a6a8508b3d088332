package com.brivirix.hd3.domain.status;

/**
 * ordinal() follows the declaration order, so NONE is 0 and CRL_NOT_FOUND is 1. Add new values
 * after these.
 */
public enum CRLReason {
    /**
     * no certificate revocation list file
     */
    NONE,

    /**
     * certificate had not been checked because crl uri is not found.
     */
    CRL_NOT_FOUND
}
