/*
 * Declares S/MIME operations on message files: detecting the S/MIME type, signing, encrypting,
 * decrypting, decompressing and verifying. Each operation reads an input IFile and writes an
 * output IFile, and newSMIMEFile derives a new file from an existing one. Most operations report
 * through SMIMEStatus, while verification returns a ResultVerifySign.
 */
package com.brivirix.hd3.domain.smime;

import com.brivirix.hd3.domain.exception.SMIMEInvalidTypeException;
import com.brivirix.hd3.domain.model.smime.IDCertificate;
import com.brivirix.hd3.domain.model.smime.PublicCertificate;
import com.brivirix.hd3.domain.model.smime.ResultVerifySign;
import com.brivirix.hd3.domain.model.smime.SMIMEStatus;
import com.brivirix.hd3.domain.model.smime.SMIMEType;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.IOException;
import java.util.List;

public interface SMIMECrypto {
    /**
     * An unrecognized file is reported by throwing SMIMEInvalidTypeException, not through a status
     * value.
     */
    SMIMEType getSMIMEType(IFile file) throws SMIMEInvalidTypeException;
    SMIMEStatus signedMail(IDCertificate credential,
                           IFile inputFile,
                           IFile outputFile,
                           String extractedCertPath,
                           int options,
                           boolean detachedSignature
                           );
    /**
     * Unlike signedMail, this takes the recipients' public certificates and puts outputFile last,
     * so check argument order when calling it.
     */
    SMIMEStatus encryptedMail(IDCertificate credential,
                              IFile inputFile,
                              String extractedCertPath,
                              List<PublicCertificate> recipientList,
                              int options,
                              IFile outputFile
                              );

    SMIMEStatus decryptMail(IDCertificate credential,
                            IFile inputFile,
                            IFile outputFile);
    SMIMEStatus decompressed(IFile inputFile,
                             IFile outputFile);
    ResultVerifySign verifySignMail(IFile inputFile,
                                    IFile outputFile);
    IFile newSMIMEFile(IFile file) throws IOException;
}
