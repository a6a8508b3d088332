/*
 * The total is a long, so sizes beyond an int's range still fit.
 */
package com.brivirix.hd3.api.base.ops;

/**
 * Reads how much the account's mailbox holds on the server, in bytes.
 */
public interface MessageTotalEstimateSizeOperation {
    long fetchTotalEstimateSize();
}
