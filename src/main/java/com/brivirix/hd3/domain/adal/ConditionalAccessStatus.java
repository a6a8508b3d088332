/*
 * The three states a compliance status stream can report.
 */
package com.brivirix.hd3.domain.adal;

public enum ConditionalAccessStatus {
    PENDING,
    ERROR,
    COMPLIANT
}
