/*
 * SendMailDelegate has the same three methods: sendMail sends one message, and performSync sends
 * the outbox.
 */
package com.brivirix.hd3.api.base.ops;

/**
 * Sends the account's outbox.
 */
public interface SendMessageOperation {
    int performSync(boolean canNotify);

    void performDelaySync(boolean canNotify);

    int sendMail(long messageId, boolean requestSync);
}
