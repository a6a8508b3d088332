/*
 * Declares how classification labels are set up and applied to mail. It lists the available
 * classifications, with or without a hint, and picks defaults for new messages and for replies or
 * forwards. It renders a label into the subject and body, and strips it from a body. It also
 * writes classification headers and sign or encrypt headers to a Writer, where I/O failures
 * surface as IOException.
 */
package com.brivirix.hd3.domain.classifcation;

import com.brivirix.hd3.domain.model.Classification;
import com.brivirix.hd3.domain.repository.ClassificationRepository;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public interface ClassificationConfig {
    boolean isClassification();
    List<Classification> getClassifications(Classification hint);
    List<Classification> getClassifications();
    Classification getDefaultClassification();
    Classification getReplyOrForwardClassification();

    /**
     * Returns body classification string.
     * @param classification Classification object
     * @param format output format
     * @return HTML/plaintext string
     */
    String getBodyClassification(Classification classification, ClassificationRepository.Format format);
    String getSubjectClassification(String subject, String classificationId);

    CharSequence removeClassificationBody(CharSequence body);

    void writeClassificationHeader(Writer writer, Classification classification) throws IOException;
    void writeSignOrEncryptHeader(Writer writer, boolean sign, boolean encrypt) throws IOException;
}
