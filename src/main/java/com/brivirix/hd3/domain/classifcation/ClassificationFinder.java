/*
 * Declares lookups that return a classification id, either from a message entity or from a
 * subject, HTML content and optional MIME header. It also declares a separate security-value
 * lookup and a flag for whether MIME format should be used.
 */
package com.brivirix.hd3.domain.classifcation;

import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.utils.mime.MimeHeader;

import javax.annotation.Nullable;

/**
 * Extract a Classification id value from html content, message body or MIME header(X-Header)
 */
public interface ClassificationFinder {
    String findClassificationId(MessageEntity messageEntity);
    String findSecureAgeSecurity(MessageEntity messageEntity);
    String findClassificationId(String subject, String htmlContent, @Nullable MimeHeader mimeHeader);
    boolean shouldUseMIMEFormat();

    /**
     * No-op finder: every lookup returns null and MIME format is off, so callers using it must
     * treat a null id as none found.
     */
    ClassificationFinder NO_FINDER = new ClassificationFinder() {
        @Override
        public String findClassificationId(MessageEntity messageEntity) {
            return null;
        }

        @Override
        public String findClassificationId(String subject, String htmlContent, @Nullable MimeHeader mimeHeader) {
            return null;
        }

        @Override
        public String findSecureAgeSecurity(MessageEntity messageEntity) {
            return null;
        }

        @Override
        public boolean shouldUseMIMEFormat() {
            return false;
        }
    };
}
