/*
 * Loads a message's body entity by id, either the full body only or the body content, and reports
 * RFC attachment list support.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.BodyEntity;

public interface LoadHtmlBodyContent {
    BodyEntity getFullBodyOnly(DomainFactory domain, long messageId);

    BodyEntity getBodyContent(DomainFactory domain, long messageId);

    boolean isSupportRFCAttachmentList();
}
