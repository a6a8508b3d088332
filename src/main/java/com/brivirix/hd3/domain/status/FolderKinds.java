/*
 * Integer codes for folder content kinds, numbered from 1, with -1 marking an invalid kind.
 */
package com.brivirix.hd3.domain.status;

public final class FolderKinds {
	public static final int INVALID = -1;

	public static final int GENERIC = 1;
	public static final int MAIL = 2;
	public static final int CONTACTS = 3;
	public static final int CALENDAR = 4;
	public static final int TASKS = 5;
	public static final int NOTES = 6;
	public static final int JOURNAL = 7;
	public static final int RECIPIENT_INFO = 8;
}
