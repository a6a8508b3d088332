package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.MessageBody
import java.io.InputStream

/**
 * Not suspend, and it always returns a MessageBody, never null.
 */
interface IFullMessageUpdater {
    /**
     * Process the full message
     *
     * @param messageId target message
     * @param mimeIo inputstream
     */
    fun update(messageId: Long, mimeIo: InputStream, secureMsg: Boolean): MessageBody
}
