/*
 * One call per message. Unlike MessageFetchOperation, it exposes no file getters to read back.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.entity.MessageEntity;

/**
 * Downloads a signed or encrypted message for the S/MIME code; returns a status (0 for success).
 */
public interface MessageFetchSMIMEOperation {
    int performSync(MessageEntity message);
}
