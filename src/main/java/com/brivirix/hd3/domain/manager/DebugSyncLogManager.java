/*
 * Single-method contract that maps a cache-parameter string and an int length to a string.
 */
package com.brivirix.hd3.domain.manager;

public interface DebugSyncLogManager {
    String safetyString(String cacheParams, int sigLength);
}
