/*
 * Opens buffered output and input streams over a locally stored encrypted file using an
 * IDCertificate. isSupportFile reports whether a file can be handled, and opening for reading can
 * also throw GeneralSecurityException.
 */
package com.brivirix.hd3.domain.smime;

import com.brivirix.hd3.domain.model.smime.IDCertificate;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public interface SMIMEStoreCrypto {
    BufferedOutputStream newBufferedOutputStream(IDCertificate idCertificate, IFile encryptedStoreLocalFile) throws IOException;
    BufferedInputStream newBufferedInputStream(IDCertificate idCertificate, IFile encryptedStoreLocalFile) throws IOException, GeneralSecurityException;
    boolean isSupportFile(IFile inputFile);
}
