/*
 * Single entry point that signs or encrypts a message file according to the given SMIMEType.
 * Recipients' public certificates come in the list, and the outcome is returned as an SMIMEStatus.
 */
package com.brivirix.hd3.domain.smime;

import com.brivirix.hd3.domain.model.smime.PublicCertificate;
import com.brivirix.hd3.domain.model.smime.SMIMEStatus;
import com.brivirix.hd3.domain.model.smime.SMIMEType;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.util.List;

public interface SMIMEMessageSender {
    SMIMEStatus signOrEncrypt(SMIMEType signType, String extractedCertPath,
                                    IFile inputFile, IFile outputFile,
                                    List<PublicCertificate> recipientList);
}
