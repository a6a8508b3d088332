/*
 * Integer result codes for folder management operations, with server status values from 1 upward
 * and locally raised errors below zero.
 */
package com.brivirix.hd3.domain.status;

public final class FolderManageError {
	// ActiveSync FolderCreate specific error codes
	public static final int SUCCESS = 1;
	public static final int ALREADY_EXIST = 2;
	public static final int RESERVED_FOLDER = 3;
	public static final int NOT_EXIST = 4;
	public static final int PARENT_NOT_FOUND = 5;
	public static final int SERVER_ERROR = 6;
	public static final int ACCESS_DENIED = 7;
	public static final int TIME_OUT = 8;
	public static final int INVALID_SYNC_KEY = 9;
	public static final int INCORRECT_REQUEST = 10;
	public static final int UNKNOWN_ERROR = 11;
	public static final int BACK_END_ERROR = 12;

	// Add my specific error codes
	public static final int NETWORK_ERROR = -1;
	public static final int ARGUMENT_ERROR = -2;
	public static final int UNKNOWN_PROTOCOL_ERROR = -3;

	// The folder contains sub folders
	public static final int HAS_CHILD_FOLDER = -4;
}
