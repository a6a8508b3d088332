/*
 * Two integer codes: 1 for a requested move and 2 for a completed one.
 */
package com.brivirix.hd3.domain.status;

public class SyncFlags {

    public static final int MOVED_REQUESTED = 1;
    public static final int MOVED_COMPLETED = 2;
}
