/*
 * Works on one MessageEntity per call, and its int status uses 0 for success.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.entity.MessageEntity;

/**
 * Loads the body of a message whose header alone was synced; returns a status (0 for success).
 */
public interface MessageBodyFetchOperation {
    int performSync(MessageEntity message, boolean fullFetch);
}
