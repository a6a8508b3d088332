/*
 * Wraps java.io.File objects as IFile, one method for encrypted store files and one for plain
 * decrypted files.
 */
package com.brivirix.hd3.domain.smime;

import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.File;

public interface SMIMETempFileCreator {
    IFile newFile(File encryptedStoreLocalFile);
    IFile newPlainFile(File decryptedAttachmentFile);
}
