/*
 * Holds ten int flags, each a distinct power of two from 1 to 512, so several fit in one int mask
 * and each is tested with a bitwise AND.
 */
package com.brivirix.hd3.domain.status;

public final class AccountCapabilitiesExtension {

    public static final int EWS = 1;

    public static final int EDITABLE_SERVER_SEARCH = 2;

    public static final int GMAIL = 4;

    public static final int DISALLOW_DOWNLOAD_ATTACHMENT = 8;

    public static final int ACTIVE_SYNC = 16;

    public static final int OFFICE_365 = 32;

    public static final int SUPPORT_PUBLIC_FOLDER = 64;

    public static final int OUTLOOK = 128;

    public static final int YAHOO = 256;

    public static final int AOL = 512;
}
