/*
 * Integer result codes for a folder sync command: 1 means success, and 6 through 11 name failures.
 */
package com.brivirix.hd3.domain.status;

public final class FolderSyncCommandStatus {
	public static final int SUCCESS = 1;
	public static final int SERVER_ERROR = 6;
	public static final int ACCESS_DENIED = 7;
	public static final int TIME_OUT = 8;
	public static final int INVALID_SYNC_KEY = 9;
	public static final int INCORRECT_REQUEST = 10;
	public static final int UNKNOWN_ERROR = 11;
}
