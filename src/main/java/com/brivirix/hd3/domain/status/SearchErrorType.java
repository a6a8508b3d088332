package com.brivirix.hd3.domain.status;

public final class SearchErrorType {
    public static final int NETWORK = 1; // Includes I/O errors.
    public static final int SERVER = 2; // Handles EAS status and HTTP errors.
    public static final int CLIENT = 3; // Handles general client internal errors.
    public static final int PROTOCOL = 4; // Includes parsing and other unexpected EAS errors.
    /**
     * Catch-all for errors that fit none of the four kinds above.
     */
    public static final int GENERAL = 5;
}
