/*
 * Holds a single string constant, the value named PROTECTED_FILE_SUFFIX.
 */
package com.brivirix.hd3.domain.status;

public class NxIntuneConstants {
    public static final String PROTECTED_FILE_SUFFIX = "_intune_";
}
