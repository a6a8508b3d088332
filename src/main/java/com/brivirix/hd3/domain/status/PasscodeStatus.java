/*
 * Integer codes 0 to 2 for the password mode: none, simple or strong.
 */
package com.brivirix.hd3.domain.status;

public class PasscodeStatus {
    public static final int PASSWORD_MODE_NONE = 0;
    public static final int PASSWORD_MODE_SIMPLE = 1;
    public static final int PASSWORD_MODE_STRONG = 2;
}
