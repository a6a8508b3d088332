/*
 * Constants for flag states, plus UI change keys and UI flag values.
 */
package com.brivirix.hd3.domain.status;

public class FlagStatus {
	public static final int STATUS_CLEARED = 0;
	public static final int STATUS_COMPLETE = 1;
	public static final int STATUS_ACTIVE = 2;

	public static final class UI {
		public static final String TIME_CHANGE = "TIME_CHANGE";
		public static final String TYPE_CHANGE = "TYPE_CHANGE";
		public static final String SUBJECT_CHANGE = "SUBJECT_CHANGE";

		/**
		 * The UI numbering differs from the status codes: COMPLETED is 2 here, while
		 * STATUS_COMPLETE is 1.
		 */
		public static final int CLEAR = 0;
		public static final int FOLLOW_UP = 1;
		public static final int COMPLETED = 2;
	}
}
