package com.brivirix.hd3.domain.status;

/**
 * Bundle key defined for exchange auto discover
 */
public class AutoDiscoverExtra {
    /** exchange error code. */
    public static final String AUTO_DISCOVER_BUNDLE_ERROR_CODE = "autodiscover_error_code";
    /** host auth for pop and imap configure. */
    public static final String AUTO_DISCOVER_BUNDLE_HOST_AUTH = "autodiscover_host_auth";
    /** send host auth for pop and imap configure. */
    public static final String AUTO_DISCOVER_BUNDLE_SEND_HOST_AUTH = "autodiscover_send_host_auth";
    /**
     * Bundle keys are matched by exact string. The writer and the reader must use the same
     * constant, or the value reads back as absent.
     */
    public static final String AUTO_DISCOVER_BUNDLE_DISPLAY_NAME =
        "auto_discover_bundle_display_name";
    /**
     * This string uses the same "auto_discover_bundle_" prefix as the display name key but differs
     * in its suffix, so the two never collide.
     */
    public static final String AUTO_DISCOVER_BUNDLE_REDIRECT_LOGIN =
                "auto_discover_bundle_redirect_login";
}
