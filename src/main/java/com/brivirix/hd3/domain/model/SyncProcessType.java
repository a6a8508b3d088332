package com.brivirix.hd3.domain.model;

/**
 * Each value is a distinct bit, so types can be combined with bitwise OR and tested with AND.
 */
public interface SyncProcessType {
    // Nothing fetching
    int PUSH_ONLY = 0x01;

    // It needs to fetching folderSync.
    int FOLDER_SYNC = 0x02;

    // It needs to fetching items.
    int SYNC_ITEM = 0x04;
}
