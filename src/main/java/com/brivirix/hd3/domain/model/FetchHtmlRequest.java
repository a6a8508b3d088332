/*
 * Same as a FetchRequest built from a message, adding no state or behavior.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.MessageEntity;

public class FetchHtmlRequest extends FetchRequest {

    public FetchHtmlRequest(MessageEntity message, int messageFormat) {
        super(message, messageFormat);
    }
}
