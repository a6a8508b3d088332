/*
 * Holds one shared lowercase string key, "in-reply-to".
 */
package com.brivirix.hd3.domain.status;

public class InReplyToStatus {
    public static final String IN_REPLY_TO = "in-reply-to";
}
