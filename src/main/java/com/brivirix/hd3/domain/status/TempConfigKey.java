/*
 * Holds one string key, "redirection_disabled", for a temporary configuration setting.
 */
package com.brivirix.hd3.domain.status;

public final class TempConfigKey {
    public static final String REDIRECTION_DISABLED = "redirection_disabled";
}
